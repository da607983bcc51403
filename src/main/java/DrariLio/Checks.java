package DrariLio;

/**
 * Checks of conditions the engine relies on; a failure is an internal error.
 */
class Checks {

    public static void check(boolean condition) {
        check(condition, "Internal error in the SQL engine.");
    }

    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}

package DrariLio;

/** A required argument was null. */
@SuppressWarnings("serial")
class ArgumentNullException extends IllegalArgumentException {
    ArgumentNullException(String argument) {
        super("Argument cannot be null: " + argument);
    }
}

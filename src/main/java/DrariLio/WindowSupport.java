package DrariLio;

/**
 * Whether a statement may read aggregates and window functions from its source.
 */
class WindowSupport {

    // HBase computes no aggregates
    public static boolean isEnabled(SelectStatement statement) {
        return false;
    }
}

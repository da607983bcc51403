package DrariLio;

/**
 * Base of the EDI segment: tells whether a named field may be left out.
 */
abstract class SegmentBase {
    public abstract boolean isOptional(String fieldName);
}

package DrariLio;

/**
 * Base of the EDI field: tells whether a named component holds a value.
 */
abstract class DocumentField {
    public abstract boolean hasValue(String name);
}

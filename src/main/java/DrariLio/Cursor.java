package DrariLio;

/**
 * Goes through items one at a time.
 */
interface Cursor {

    boolean moveNext();

    Object getCurrent();
}

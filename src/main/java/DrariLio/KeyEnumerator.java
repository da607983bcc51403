package DrariLio;

import java.util.Iterator;

/**
 * Walks a snapshot of a table's keys, so the table may change during the walk.
 */
class KeyEnumerator {

    private final Iterator<Object> keys;

    KeyEnumerator(Iterator<Object> keys) {
        this.keys = keys;
    }

    boolean hasNext() {
        return keys.hasNext();
    }

    boolean hasMore() {
        return keys.hasNext();
    }

    Object next() {
        return keys.next();
    }
}

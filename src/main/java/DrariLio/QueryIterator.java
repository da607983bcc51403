package DrariLio;

import java.util.Iterator;
import java.util.List;

/**
 * The queries ResultIterator hands to its tasks, in order.
 */
class QueryIterator {

    private final Iterator<QueryInfo> queries;

    QueryIterator(List<QueryInfo> queries) {
        this.queries = queries.iterator();
    }

    boolean hasNext() {
        return queries.hasNext();
    }

    QueryInfo next() {
        return queries.next();
    }
}

package DrariLio;

import java.util.concurrent.atomic.AtomicLong;

/**
 * What the queries of a connection have done: the rows they read from the data source.
 */
class QueryMetrics {

    private final AtomicLong rowsRead = new AtomicLong();

    void addRowsRead(long rows) {
        rowsRead.addAndGet(rows);
    }

    long getRowsRead() {
        return rowsRead.get();
    }
}

package DrariLio;

import java.util.List;

/**
 * The rows of a query and the description of their columns.
 */
class QueryResult implements Request {

    private final ColumnMeta[] columns;
    private final List<Object[]> rows;
    private int current = -1;

    public QueryResult(ColumnMeta[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public ColumnMeta[] getColumns() {
        return columns;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    @Override
    public boolean next() {
        if (current + 1 >= rows.size()) {
            return false;
        }
        current++;
        return true;
    }

    @Override
    public Object getValue(int column, int type) {
        return rows.get(current)[column];
    }

    @Override
    public void close() {
        current = rows.size();
    }
}

package DrariLio;

/**
 * The values of one row, column by column.
 */
class RowSnapshot {

    private final ValueExpr[] columns;

    public RowSnapshot(ValueExpr[] columns) {
        this.columns = columns;
    }

    public ValueExpr getColumn(int index) {
        return columns[index];
    }

    public int size() {
        return columns.length;
    }
}

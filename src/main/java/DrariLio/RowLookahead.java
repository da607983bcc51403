package DrariLio;

/**
 * The row a table function is about to be applied to.
 */
class RowLookahead {

    private final RowSnapshot row;

    public RowLookahead(RowSnapshot row) {
        this.row = row;
    }

    public RowSnapshot getRow() {
        return row;
    }
}

package DrariLio;

/**
 * A key column of a source, by its position among the source's columns.
 */
class IndexRef {

    private final ColumnRef source;
    private final int index;

    public IndexRef(ColumnRef source, int index) {
        this.source = source;
        this.index = index;
    }

    public ColumnRef getSource() {
        return source;
    }

    public int getIndex() {
        return index;
    }
}

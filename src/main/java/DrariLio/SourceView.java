package DrariLio;

/**
 * One source of a join as the join reads it: the source and its place among the sources.
 */
class SourceView {

    private final ColumnRef source;
    private final int index;

    public SourceView(ColumnRef source, int index) {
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

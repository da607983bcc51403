package DrariLio;

/**
 * A chain of sources applied to a source, such as CROSS APPLY.
 */
class JoinLink implements CrossTableNode {

    private final ColumnRef columnRef;
    private final JoinLink next;

    public JoinLink(ColumnRef columnRef, JoinLink next) {
        this.columnRef = columnRef;
        this.next = next;
    }

    public ColumnRef getColumnRef() {
        return columnRef;
    }

    public JoinLink getNext() {
        return next;
    }

    @Override
    public CrossTableNode next() {
        return next;
    }

    @Override
    public ColumnRef getTable() {
        return columnRef;
    }
}

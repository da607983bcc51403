package DrariLio;

/**
 * A chain of sources applied to a source, such as CROSS APPLY.
 */
class JoinLink {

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
}

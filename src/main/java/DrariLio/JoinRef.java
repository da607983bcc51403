package DrariLio;

/**
 * The join from one source to the next: its kind, the next source and the ON condition.
 */
class JoinRef {

    private final JoinKind kind;
    private final ColumnRef next;
    private final Condition condition;

    public JoinRef(JoinKind kind, ColumnRef next, Condition condition) {
        this.kind = kind;
        this.next = next;
        this.condition = condition;
    }

    public JoinKind getKind() {
        return kind;
    }

    public ColumnRef getNext() {
        return next;
    }

    public Condition getCondition() {
        return condition;
    }
}

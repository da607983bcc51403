package DrariLio;

/**
 * The condition that splits the rows of a pivot join into partitions.
 */
class PartitionExpr extends ResolvedExpr {

    private final JoinRef join;

    public PartitionExpr(Condition condition, ExprNode parent, JoinRef join) {
        super(condition, parent);
        this.join = join;
    }

    public JoinRef getJoin() {
        return join;
    }
}

/*
 * Represents a UNION of two query expressions. The ALL flag is only stored, and the whole takes
 * its statement and column list from the left operand.
 */
package DrariLio;

/**
 * UNION [ALL] of two query bodies.
 */
class SetOperation extends QueryExpression {

    private final QueryExpression left;
    private final QueryExpression right;
    private final boolean all;

    public SetOperation(QueryExpression left, QueryExpression right, boolean all) {
        this.left = left;
        this.right = right;
        this.all = all;
        this.statement = left.getStatement();
        this.columns = left.getSelectItems();
    }

    /**
     * Visits every node of the left operand before any node of the right one.
     */
    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        left.accept(visitor);
        right.accept(visitor);
    }

    public QueryExpression getLeft() {
        return left;
    }

    public QueryExpression getRight() {
        return right;
    }

    public boolean isAll() {
        return all;
    }
}

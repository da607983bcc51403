/*
 * Evaluates a resolved AND or OR and skips the right child when the left one already decides the
 * result. It also records the join it belongs to and whether it came from an ON clause.
 */
package DrariLio;

/**
 * AND or OR of two resolved conditions, with the three-valued logic of SQL.
 */
class AndOrExpr extends ResolvedExpr {

    private final LogicalOperator operator;
    private final JoinRef joinRef;
    private final boolean onClause;

    public AndOrExpr(AndOrCondition condition, ExprNode parent, JoinRef joinRef, boolean onClause) {
        super(condition, parent);
        this.operator = condition.getOperator();
        this.joinRef = joinRef;
        this.onClause = onClause;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    public JoinRef getJoinRef() {
        return joinRef;
    }

    public boolean isOnClause() {
        return onClause;
    }

    public void setLeft(ResolvedExpr left) {
        replaceChild(children.size() > 0 ? children.get(0) : null, left);
    }

    public void setRight(ResolvedExpr right) {
        replaceChild(children.size() > 1 ? children.get(1) : null, right);
    }

    @Override
    public TypedValue evaluate(EvalContext context) throws Exception {
        TypedValue left = evaluateChild(0, context);
        boolean and = operator == LogicalOperator.And;
        // A non-null left value that is false for AND, or true for OR, decides the result without
        // evaluating the right child.
        if (!left.isNull() && left.isTrue() != and) {
            return TypedValue.of(!and);
        }
        TypedValue right = evaluateChild(1, context);
        if (!right.isNull() && right.isTrue() != and) {
            return TypedValue.of(!and);
        }
        // Otherwise a NULL on either side gives NULL, so TRUE AND NULL and FALSE OR NULL are both
        // NULL. Only two non-null values give TRUE for AND or FALSE for OR.
        return left.isNull() || right.isNull() ? TypedValue.nullValue() : TypedValue.of(and);
    }
}

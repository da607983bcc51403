/*
 * Evaluates a NOT condition by negating the value of its only child, and keeps the join reference
 * and ON-clause flag it was built with.
 */
package DrariLio;

class NotExpr extends ResolvedExpr {

    private final JoinRef joinRef;
    private final boolean onClause;

    public NotExpr(NotCondition condition, ExprNode parent, JoinRef joinRef, boolean onClause) {
        super(condition, parent);
        this.joinRef = joinRef;
        this.onClause = onClause;
    }

    public JoinRef getJoinRef() {
        return joinRef;
    }

    public boolean isOnClause() {
        return onClause;
    }

    @Override
    public TypedValue evaluate(EvalContext context) throws Exception {
        TypedValue v = evaluateChild(0, context);
        // Uses three-valued logic: a null operand is returned as is, instead of becoming true or
        // false.
        return v.isNull() ? v : TypedValue.of(!v.isTrue());
    }
}

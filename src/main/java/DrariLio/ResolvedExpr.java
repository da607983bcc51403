package DrariLio;

/**
 * A resolved expression node: it knows the parse-tree value it was built from and computes its value for a row.
 */
abstract class ResolvedExpr extends ExprNode implements StarRef {

    protected ExprValue value;

    protected ResolvedExpr(ExprValue value, ExprNode parent) {
        super(parent);
        this.value = value;
    }

    /**
     * The parse-tree value the node was built from.
     */
    public ExprValue getValue() {
        return value;
    }

    /**
     * Whether the node lies outside the select list, other than inside an aggregate (as the * of COUNT(*) in
     * HAVING).
     */
    public boolean isHidden() {
        return getClause() != ClauseKind.SelectListItem && !hasAggregate();
    }

    /**
     * Whether the value comes from outside the rows of the block, such as a subquery.
     */
    public boolean isDerived() {
        return false;
    }

    /**
     * The join whose ON condition this node is the root of, or null.
     */
    public JoinRef getJoinRef() {
        return null;
    }

    @Override
    public boolean allowsStar() {
        return false;
    }

    /**
     * Prepares the node and its children for evaluation.
     */
    public void resolve(SelectStatement context) throws Exception {
        for (ResolvedExpr child : children) {
            child.resolve(context);
        }
    }

    public TypedValue evaluate(EvalContext context) throws Exception {
        throw ErrorFactory.create(new ErrorInfo(393220, "Expression is not supported: " + describe()));
    }

    protected TypedValue evaluateChild(int i, EvalContext context) throws Exception {
        return children.get(i).evaluate(context);
    }

    @Override
    public String describe() {
        return value != null ? value.toString() : super.describe();
    }
}

/*
 * Wraps a column expression under an alias and splices the wrapper into the expression tree in the
 * expression's old place. Resolution and constancy are passed to the wrapped expression.
 * Evaluation yields a null value until setOverride supplies an evaluation context.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an expression together with the column reference it is aliased as.
 */
class AliasedColumn extends ColumnExpr {

    private ColumnExpr expression;
    /**
     * Stays null until setOverride is called; evaluate checks it.
     */
    private EvalContext override;
    private final ColumnRef alias;

    public AliasedColumn(ColumnExpr expression, ColumnRef alias) throws Exception {
        super(expression);
        this.alias = alias;
        // The old parent must be read before setParent(this) overwrites it, so the old parent can
        // then swap in this wrapper.
        ExprNode parent = expression.getParent();
        expression.setParent(this);
        if (parent != null)
            parent.replaceChild(expression, this);
        this.expression = expression;
    }

    @Override
	public void resolve(SelectStatement context) throws Exception {
        this.expression.resolve(context);
    }

    @Override
	public TypedValue evaluate(EvalContext context) throws Exception {
        // The context argument is ignored, and the stored override context is used instead.
        return (override == null) ? TypedValue.nullValue() : super.evaluate(override);
    }

    @Override
	public boolean isConstant() {
        return this.expression.isConstant();
    }

    @Override
	protected ColumnExpr copy() throws Exception {
        // Builds a new wrapper around the same expression object; its constructor re-parents that
        // expression to the copy.
        return new AliasedColumn(this.expression, alias);
    }

    @Override
	public List<ResolvedExpr> getChildren() {
        List<ResolvedExpr> l = new ArrayList<ResolvedExpr>();
        l.add(this.expression);
        return l;
    }

    @Override
	public void replaceChild(ResolvedExpr oldChild, ResolvedExpr newChild) {
        // Only the wrapped child can be swapped, and only for another ColumnExpr; any other
        // request is silently ignored.
        if (oldChild == this.expression
                && (newChild instanceof ColumnExpr)) {
            this.expression = (ColumnExpr) newChild;
            return;
        }
    }

    @Override
	public ExprNode getParent() {
        return super.getParent();
    }

	public void setOverride(EvalContext context) {
        override = context;
    }

	public ColumnExpr getExpression() {
        return expression;
    }

    public ColumnRef getAlias() {
        return alias;
    }
}

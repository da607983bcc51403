/*
 * Stands for a function with an OVER window; its value is never computed here but is read from the
 * row context, where WindowEvaluator stored it.
 */
package DrariLio;

/**
 * An aggregate or ranking function with an OVER window.
 */
class WindowFunctionExpr extends WindowExpr {

    private final String frame;

    public WindowFunctionExpr(FunctionCall call, String frame, ExprNode parent) {
        super(call, parent);
        this.frame = frame;
    }

    public String getFrame() {
        return frame;
    }

    @Override
    public boolean isAggregate() {
        return false;
    }

    @Override
    public boolean isDerived() {
        return true;
    }

    /**
     * The value WindowEvaluator computed for the row.
     */
    @Override
    public TypedValue evaluate(EvalContext context) throws Exception {
        TypedValue v = context.getComputed(this);
        // No stored value means the evaluator did not run for this node, which is reported as a
        // misplaced window function.
        if (v == null) {
            throw ErrorFactory.create(new ErrorInfo(393217,
                    "Function with the OVER window is valid only in the SELECT list or in the ORDER BY clause."));
        }
        return v;
    }

    @Override
    public boolean isOrdered() {
        WindowSpec w = getCall().getWindow();
        // True only when the OVER clause has a non-empty ORDER BY list.
        return w != null && w.getOrderBy() != null && w.getOrderBy().size() > 0;
    }
}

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

    @Override
    public boolean isOrdered() {
        WindowSpec w = getCall().getWindow();
        return w != null && w.getOrderBy() != null && w.getOrderBy().size() > 0;
    }
}

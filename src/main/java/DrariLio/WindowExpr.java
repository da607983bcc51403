package DrariLio;

/**
 * A function computed over a window of rows; its PARTITION BY and ORDER BY lists become SortList children.
 */
abstract class WindowExpr extends FunctionExpr {

    protected WindowExpr(FunctionCall call, ExprNode parent) {
        super(call, parent);
    }

    /**
     * Whether the rows must reach the function in order.
     */
    public boolean isOrdered() {
        return false;
    }
}

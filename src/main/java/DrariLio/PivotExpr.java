package DrariLio;

/**
 * The _@@@PIVOT@@@_ marker of a pivoted source.
 */
class PivotExpr extends FunctionExpr {

    public PivotExpr(FunctionCall call, ExprNode parent) {
        super(call, parent);
    }
}

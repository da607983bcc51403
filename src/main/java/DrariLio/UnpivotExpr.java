package DrariLio;

/**
 * The _@@@UNPIVOT@@@_ marker of an unpivoted source.
 */
class UnpivotExpr extends FunctionExpr {

    public UnpivotExpr(FunctionCall call, ExprNode parent) {
        super(call, parent);
    }
}

package DrariLio;

/**
 * The aggregate of a PIVOT, marked _@@@PIVOT_AGGREGATION@@@_.
 */
class PivotAggregateExpr extends FunctionExpr {

    public PivotAggregateExpr(FunctionCall call, ExprNode parent) {
        super(call, parent);
    }
}

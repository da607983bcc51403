package DrariLio;

/**
 * DISTINCT applied to the arguments of an aggregate, as in COUNT(DISTINCT a).
 */
class DistinctExpr extends FunctionExpr {

    public DistinctExpr(FunctionCall call, ExprNode parent) {
        super(call, parent);
    }
}

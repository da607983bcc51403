package DrariLio;

/**
 * A TumblingWindow or HoppingWindow call wrapped around the function it groups.
 */
class WindowWrapper extends WindowExpr {

    private WindowWrapper(FunctionCall call, ExprNode parent) {
        super(call, parent);
    }

    public static ResolvedExpr wrap(FunctionCall call, ExprNode parent) {
        return new WindowWrapper(call, parent);
    }
}

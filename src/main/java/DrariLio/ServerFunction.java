package DrariLio;

/**
 * A function only the server can compute; its value never reaches the engine.
 */
class ServerFunction extends FunctionExpr {

    public static final String NAME = "SERVER_FUNCTION";

    private final SelectStatement statement;

    public ServerFunction(String name, ExprNode parent, SelectStatement statement) {
        super(new FunctionCall(name, null), parent);
        this.statement = statement;
    }

    public SelectStatement getStatement() {
        return statement;
    }

    @Override
    public boolean isServerOnly() {
        return true;
    }

    @Override
    public boolean isSkipped() {
        return false;
    }
}

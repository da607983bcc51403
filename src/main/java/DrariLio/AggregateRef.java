package DrariLio;

/**
 * An aggregate the source computes, read back as a column of the source.
 */
class AggregateRef extends FunctionExpr {

    private final boolean window;

    public AggregateRef(boolean window, FunctionCall call, ExprNode parent, ColumnRef source) {
        super(call, parent);
        this.window = window;
        this.columnRef = source;
    }

    public boolean isWindow() {
        return window;
    }

    @Override
    public boolean isSkipped() {
        return false;
    }

    @Override
    public StringBuilder appendTo(StringBuilder sb) {
        return sb.append(SqlWriter.getInstance().format(getCall()));
    }
}

package DrariLio;

/**
 * A table-valued function applied to each row of the source before it, as in CROSS APPLY. Its arguments are its
 * children; for each outer row it opens a request whose rows give the values of its columns.
 */
abstract class TableFunction extends ResolvedExpr {

    private final String name;
    private RowSnapshot current;

    protected TableFunction(String name, ExprNode parent) {
        super(null, parent);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The number of arguments.
     */
    public int size() {
        return children.size();
    }

    public Object get(int index) {
        return children.get(index);
    }

    @Override
    public void resolve(SelectStatement context) throws Exception {
        super.resolve(context);
        prepare(context);
    }

    protected abstract void prepare(SelectStatement context) throws Exception;

    protected abstract ResultColumn[] getColumns() throws Exception;

    protected abstract Request openRequest(RowLookahead lookahead) throws Exception;

    protected abstract ValueExpr readValue(Request request, int column) throws Exception;

    /**
     * The outer row the function is applied to: the lookahead's row, or the current one.
     */
    protected RowSnapshot currentRow(RowLookahead lookahead) {
        return lookahead != null ? lookahead.getRow() : current;
    }

    void setCurrentRow(RowSnapshot row) {
        this.current = row;
    }
}

package DrariLio;

/**
 * The body of a query: a select block, a set operation or a nested select.
 */
abstract class QueryExpression extends JoinNode implements Cloneable {

    protected SqlStatement statement;
    protected ExprList<ExprClause> columns = new ExprList<ExprClause>();
    protected ColumnRef fromAlias;

    @Override
    public ExprList<ExprClause> getSelectItems() {
        return columns;
    }

    public void setColumns(ExprList<ExprClause> columns) {
        this.columns = columns;
    }

    public SqlStatement getStatement() {
        return statement;
    }

    @Override
    public ColumnRef getFromAlias() {
        return fromAlias;
    }

    public void setFromAlias(ColumnRef fromAlias) {
        this.fromAlias = fromAlias;
    }

    @Override
    public Condition getCondition() {
        return null;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}

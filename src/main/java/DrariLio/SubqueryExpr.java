package DrariLio;

/**
 * A subquery used as a value.
 */
class SubqueryExpr extends ResolvedExpr implements LeafNode, GroupBoundary, ScopeNode {

    protected final String alias;
    protected final boolean onClause;
    protected final TableSource tableSource;
    protected final SelectStatement statement;

    public SubqueryExpr(SubqueryRef ref, String alias, ExprNode parent, boolean onClause, TableSource tableSource,
            SelectStatement statement) {
        super(ref, parent);
        this.alias = alias;
        this.onClause = onClause;
        this.tableSource = tableSource;
        this.statement = statement;
    }

    public QueryExpression getQuery() {
        return ((SubqueryRef) value).getQuery();
    }

    @Override
    public boolean isDerived() {
        return true;
    }
}

package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * A subquery used as a value. For the resolver it is a use of a computed value; the engine runs the subquery
 * when it is evaluated, once, or once for each row when it reads columns of the enclosing query.
 */
class SubqueryExpr extends ColumnExpr implements LeafNode, GroupBoundary, ScopeNode {

    protected final String alias;
    protected final boolean onClause;
    protected final TableSource tableSource;
    protected final SelectStatement statement;
    // set by the engine: the run of the enclosing block, the subquery's own run, the columns of the enclosing
    // query it reads, and its result when it reads none
    Object scope;
    Object prepared;
    List<AliasedColumn> bindings;
    ListResultSet result;

    public SubqueryExpr(SubqueryRef ref, String alias, ExprNode parent, boolean onClause, TableSource tableSource,
            SelectStatement statement) {
        super(ref, parent, "(subquery)", null);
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

    @Override
    public boolean isFunction() {
        return true;
    }

    @Override
    public boolean isSkipped() {
        return true;
    }

    @Override
    protected ColumnExpr copy() {
        return this;
    }

    /**
     * The rows of the subquery for the row of the enclosing query.
     */
    protected ListResultSet run(EvalContext context) throws Exception {
        return statement.getEngine().runSubquery(this, context);
    }

    /**
     * The values of the subquery's one column.
     */
    public List<TypedValue> evaluateList(EvalContext context) throws Exception {
        ListResultSet r = run(context);
        if (r.getColumns().length != 1) {
            throw ErrorFactory.create(new ErrorInfo(393217, "Only one expression can be specified in the select list"
                    + " when the subquery is not introduced with EXISTS."));
        }
        List<TypedValue> values = new ArrayList<TypedValue>();
        for (Object[] row : r.getRows()) {
            values.add(SqlEngine.fromObject(row[0], r.getColumns()[0].getType()));
        }
        return values;
    }

    /**
     * The one value of the subquery: NULL when it has no row.
     */
    @Override
    public TypedValue evaluate(EvalContext context) throws Exception {
        List<TypedValue> values = evaluateList(context);
        if (values.size() > 1) {
            throw ErrorFactory.create(new ErrorInfo(393217, "Subquery returned more than 1 value."));
        }
        return values.isEmpty() ? TypedValue.nullValue() : values.get(0);
    }
}

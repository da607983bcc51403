package DrariLio;

import java.util.List;

/**
 * EXISTS (subquery).
 */
class ExistsSubquery extends SubqueryExpr {

    private final List<AliasedColumn> columns;

    public ExistsSubquery(List<AliasedColumn> columns, SubqueryRef ref, String alias, ExprNode parent, boolean onClause,
            TableSource tableSource, SelectStatement statement) {
        super(ref, alias, parent, onClause, tableSource, statement);
        this.columns = columns;
        // not a use of the enclosing block's sources (the resolver does not bind it to one)
        this.columnRef = ColumnRef.forAlias(null).build();
        // the outer columns it reads are uses of the enclosing block; a constant stands for them when there are none
        for (AliasedColumn column : columns) {
            replaceChild(null, column);
        }
        replaceChild(null, new ValueExpr(new ValueLiteral(TypedValue.of(true)), this, null));
    }

    @Override
    public TypedValue evaluate(EvalContext context) throws Exception {
        return TypedValue.of(!run(context).getRows().isEmpty());
    }

    public List<AliasedColumn> getColumns() {
        return columns;
    }
}

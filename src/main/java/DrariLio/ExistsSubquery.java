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
    }

    public List<AliasedColumn> getColumns() {
        return columns;
    }
}

package DrariLio;

import java.util.List;

/**
 * A subquery whose rows are read together with the outer columns it is correlated with.
 */
class SubqueryList extends SubqueryExpr {

    private final boolean dual;
    private final List<AliasedColumn> columns;

    public SubqueryList(boolean dual, List<AliasedColumn> columns, SubqueryRef ref, String alias, ExprNode parent,
            boolean onClause, TableSource tableSource, SelectStatement statement) {
        super(ref, alias, parent, onClause, tableSource, statement);
        this.dual = dual;
        this.columns = columns;
        // the outer columns it reads are uses of the enclosing block
        for (AliasedColumn column : columns) {
            replaceChild(null, column);
        }
    }

    public List<AliasedColumn> getColumns() {
        return columns;
    }
}

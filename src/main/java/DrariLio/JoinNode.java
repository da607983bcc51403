package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement node: a query block as the data-source operations read it (its select list, its WHERE condition
 * and its table), or another statement such as EXPLAIN.
 */
abstract class JoinNode {

    private SchemaProvider catalog;
    private List<String> comments = new ArrayList<String>();

    protected JoinNode() {
    }

    protected JoinNode(SchemaProvider catalog) {
        this.catalog = catalog;
    }

    public SchemaProvider getCatalog() {
        return catalog;
    }

    public ExprList<ExprClause> getSelectItems() {
        return null;
    }

    public Condition getCondition() {
        return null;
    }

    public ColumnRef getFromAlias() {
        return null;
    }

    /**
     * Shows a visitor the block, its sources and the conditions and subqueries in it.
     */
    public abstract void accept(QueryVisitor visitor) throws Exception;

    /**
     * The name of the first table of the FROM clause.
     */
    public String getTableName() {
        ColumnRef from = getFromAlias();
        return from == null ? null : from.getTable();
    }

    /**
     * The column names of the select list.
     */
    public ExprList<String> getColumnNames() {
        ExprList<String> names = new ExprList<String>();
        if (getSelectItems() != null) {
            for (ExprClause item : getSelectItems()) {
                names.add(item.getName());
            }
        }
        return names;
    }

    /**
     * The query expressions the node is made of; a node that is no query has none.
     */
    public List<? extends QueryExpression> getExpressions() {
        return new ArrayList<QueryExpression>();
    }

    /**
     * The SQL comments that came with the statement.
     */
    public List<String> getComments() {
        return comments;
    }

    protected void copyFrom(JoinNode other) {
        this.catalog = other.catalog;
        this.comments = new ArrayList<String>(other.comments);
    }
}

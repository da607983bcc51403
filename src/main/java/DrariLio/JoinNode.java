package DrariLio;

/**
 * A query block as the data-source operations read it: its select list, its WHERE condition and its table.
 */
abstract class JoinNode {

    public abstract ExprList<ExprClause> getSelectItems();

    public abstract Condition getCondition();

    public abstract ColumnRef getFromAlias();

    /**
     * Shows a visitor the block, its sources and the conditions and subqueries in it.
     */
    public abstract void accept(MessageVisitor visitor) throws Exception;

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
}

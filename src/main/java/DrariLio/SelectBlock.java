package DrariLio;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * SELECT ... FROM ... WHERE ... GROUP BY ... HAVING ... ORDER BY ... LIMIT ... OFFSET ...
 */
class SelectBlock extends QueryExpression {

    private boolean distinct;
    private ExprList<ColumnRef> sourceRefs = new ExprList<ColumnRef>();
    private Condition condition;
    private ExprList<ExprValue> groupBy;
    private boolean rollup;
    private Condition having;
    private ExprList<OrderItem> orderList;
    private int limit = -1;
    private int offset = 0;

    public SelectBlock(SqlStatement statement) {
        this.statement = statement;
    }

    public boolean isDistinct() {
        return distinct;
    }

    void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    /**
     * The comma-separated sources of the FROM clause; joins hang off each source.
     */
    public ExprList<ColumnRef> getSourceRefs() {
        return sourceRefs;
    }

    /**
     * Every table the FROM clause refers to, joined ones included.
     */
    public ExprList<ColumnRef> getTables() {
        ExprList<ColumnRef> tables = new ExprList<ColumnRef>();
        for (ColumnRef ref : sourceRefs) {
            for (ColumnRef cr = ref; cr != null; cr = cr.getJoinRef() == null ? null : cr.getJoinRef().getNext()) {
                tables.add(cr);
            }
        }
        return tables;
    }

    /**
     * The source of the FROM clause known by that name (alias or table name); for null, the only source, if any.
     */
    public ColumnRef findTable(String name) {
        ExprList<ColumnRef> tables = getTables();
        if (name == null) {
            return tables.size() == 1 ? tables.get(0) : null;
        }
        for (ColumnRef table : tables) {
            if (name.equalsIgnoreCase(table.getName()) || name.equalsIgnoreCase(table.getTable())) {
                return table;
            }
        }
        return null;
    }

    /**
     * A SELECT block is one query expression.
     */
    @Override
    public List<SelectBlock> getExpressions() {
        return Collections.singletonList(this);
    }

    /**
     * The select-list items that carry an alias, by lower-case alias.
     */
    public Hashtable<String, ExprClause> getNamedItems() {
        Hashtable<String, ExprClause> named = new Hashtable<String, ExprClause>();
        for (ExprClause item : columns) {
            if (item.getAlias() != null) {
                named.put(item.getAlias().toLowerCase(), item);
            }
        }
        return named;
    }

    @Override
    public Condition getCondition() {
        return condition;
    }

    void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * The GROUP BY items.
     */
    public ExprList<ExprValue> getGroupBy() {
        return groupBy;
    }

    @SuppressWarnings("unchecked")
    public void setGroupBy(ExprList groupBy, boolean rollup) {
        this.groupBy = groupBy;
        this.rollup = rollup;
    }

    public Condition getHaving() {
        return having;
    }

    void setHaving(Condition having) {
        this.having = having;
    }

    public ExprList<OrderItem> getOrderList() {
        return orderList;
    }

    void setOrderList(ExprList<OrderItem> orderList) {
        this.orderList = orderList;
    }

    /**
     * The LIMIT row count, or -1.
     */
    public int getLimit() {
        return limit;
    }

    void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    void setOffset(int offset) {
        this.offset = offset;
    }
}

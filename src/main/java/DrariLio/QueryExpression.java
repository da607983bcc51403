/*
 * Abstract base of query bodies, holding the select items, the statement and an optional FROM
 * alias. accept walks a body in a fixed order: the join itself, its sources, each select item, the
 * condition and, for a SelectBlock, HAVING. visitValue descends through every operand so nested
 * conditions and subqueries are found.
 */
package DrariLio;

/**
 * The body of a query: a select block, a set operation or a nested select.
 */
abstract class QueryExpression extends JoinNode implements Cloneable {

    protected SqlStatement statement;
    /**
     * Starts as an empty list, so getSelectItems returns null only after setColumns(null).
     */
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
        // Null here, so accept visits no condition unless a subclass overrides this.
        return null;
    }

    @Override
    public String toString() {
        return SqlWriter.getInstance().formatQuery(this);
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        visitor.visitJoin(this);
        // A SelectBlock visits its source refs and never fromAlias; other bodies visit fromAlias
        // only when it is set.
        if (this instanceof SelectBlock) {
            for (ColumnRef ref : ((SelectBlock) this).getSourceRefs()) {
                ref.accept(visitor);
            }
        } else if (fromAlias != null) {
            fromAlias.accept(visitor);
        }
        for (ExprClause item : getSelectItems()) {
            visitValue(item, visitor);
        }
        visitValue(getCondition(), visitor);
        if (this instanceof SelectBlock) {
            visitValue(((SelectBlock) this).getHaving(), visitor);
        }
    }

    /**
     * Shows a visitor the conditions in a value, and the select item it is when it holds a subquery.
     */
    static void visitValue(ExprValue value, QueryVisitor visitor) throws Exception {
        // accept passes getCondition and getHaving straight in, and either may be null.
        if (value == null) {
            return;
        }
        // A Condition is reported and its operands are still searched, so each nested condition
        // reaches the visitor. An item is reported as a subquery only when its own value is a
        // SubqueryRef.
        if (value instanceof Condition) {
            visitor.visitCondition((Condition) value);
        } else if (value instanceof ExprItem && ((ExprItem) value).getValue() instanceof SubqueryRef) {
            visitor.visitSubquery((ExprClause) value);
        }
        for (ExprValue operand : value.getOperands()) {
            visitValue(operand, visitor);
        }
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

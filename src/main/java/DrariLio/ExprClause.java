package DrariLio;

/**
 * A named item of the parse tree: a column, a function call, a literal or an expression of the select list.
 */
abstract class ExprClause extends ExprValue implements Cloneable {

    protected String name;
    protected String alias;
    protected String qualifier;
    protected ColumnRef columnRef;
    protected int flags;

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getQualifier() {
        return qualifier;
    }

    public ColumnRef getColumnRef() {
        return columnRef;
    }

    /**
     * The source the item is qualified by, or null.
     */
    public ColumnRef getTable() {
        return columnRef;
    }

    public boolean hasAlias() {
        return alias != null;
    }

    public String getTableName() {
        return columnRef == null ? null : columnRef.getTable();
    }

    public int getFlags() {
        return flags;
    }

    /**
     * The expression this item stands for, when it is not itself a column, function or literal.
     */
    public ExprValue getValue() {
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

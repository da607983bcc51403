package DrariLio;

/**
 * A table of the data source and its columns.
 */
class TableMeta {

    private final String name;
    private final ColumnMeta[] columns;

    public TableMeta(String name, ColumnMeta[] columns) {
        this.name = name;
        this.columns = columns;
    }

    public String getName() {
        return name;
    }

    public ColumnMeta[] getColumns() {
        return columns;
    }

    public boolean hasColumn(String column) {
        return getColumn(column) != null;
    }

    /**
     * The column of the given name, compared without regard to case, or null.
     */
    public ColumnMeta getColumn(String column) {
        for (ColumnMeta c : columns) {
            if (StringUtil.matches(c.getName(), column)) {
                return c;
            }
        }
        return null;
    }

    /**
     * The column a column reference of a query names, or null.
     */
    public ColumnMeta findColumn(ExprClause clause) {
        return getColumn(clause.getName());
    }
}

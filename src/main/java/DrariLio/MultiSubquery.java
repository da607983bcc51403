/*
 * A ScalarSubquery that also records how many values each row of its result carries. The count is
 * fixed at construction and only read back.
 */
package DrariLio;

/**
 * A subquery compared with a row of several values.
 */
class MultiSubquery extends ScalarSubquery {

    private final int columnCount;

    public MultiSubquery(SubqueryRef ref, String alias, CompareExpr parent, boolean onClause, TableSource tableSource,
            SelectStatement statement, SubqueryContext context, int columnCount) {
        super(ref, alias, parent, onClause, tableSource, statement, context);
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        return columnCount;
    }
}

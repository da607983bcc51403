/*
 * A parse-tree column reference holding an optional source, alias, qualifier and flags, plus a
 * ColumnMeta attached later through setColumnMeta.
 */
package DrariLio;

/**
 * A column reference in the parse tree, optionally qualified by a source.
 */
class ColumnClause extends ExprClause {

    private ColumnMeta columnMeta;

    public ColumnClause(String name) {
        this(null, name, null, null, 0);
    }

    public ColumnClause(ColumnRef ref, String name) {
        // The qualifier is the reference's name, so a source aliased "t" gives "t"; a null
        // reference leaves it null.
        this(ref, name, null, ref == null ? null : ref.getName(), 0);
    }

    public ColumnClause(ColumnRef ref, String name, String alias) {
        this(ref, name, alias, ref == null ? null : ref.getName(), 0);
    }

    public ColumnClause(ColumnRef ref, String name, String alias, String qualifier, int flags) {
        this.columnRef = ref;
        this.name = name;
        this.alias = alias;
        this.qualifier = qualifier;
        this.flags = flags;
    }

    public ColumnMeta getColumnMeta() {
        return columnMeta;
    }

    public void setColumnMeta(ColumnMeta meta) {
        this.columnMeta = meta;
    }
}

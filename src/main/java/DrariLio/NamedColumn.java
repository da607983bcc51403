package DrariLio;

/**
 * A use of a source column by name; the name "*" stands for every column of the source.
 */
class NamedColumn extends ColumnExpr implements ColumnHint {

    public NamedColumn(ExprClause clause, ExprNode parent, ColumnRef ref) {
        super(clause, parent, clause.getName(), ref);
    }

    public NamedColumn(String name, ColumnRef ref) {
        super(null, null, name, ref);
    }

    private NamedColumn(NamedColumn other) {
        super(other);
    }

    /**
     * None: a column use is a leaf of the tree (the resolver's checks stop at a node without children).
     */
    @Override
    public <T extends ExprNode> java.util.List<T> getChildren() {
        return null;
    }

    @Override
    protected ColumnExpr copy() {
        return new NamedColumn(this);
    }

    @Override
    public String describe() {
        String q = getQualifier();
        return StringUtil.isEmpty(q) ? name : q + "." + name;
    }
}

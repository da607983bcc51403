package DrariLio;

/**
 * A use of a column in a SELECT statement, or of a value the engine computes in a column's place. The resolver binds
 * it to a source (ColumnRef), the planner to a column of that source (index and ColumnMeta).
 */
abstract class ColumnExpr extends ResolvedExpr implements ColumnUse {

    protected String name;
    protected ColumnRef columnRef;
    private int ordinal = -1;
    private int sourceOrdinal = -1;
    private ColumnNodes group;
    private ColumnExpr link;
    private int index = -1;
    private ColumnMeta columnMeta;
    private boolean checked;

    protected ColumnExpr(ExprValue value, ExprNode parent, String name, ColumnRef columnRef) {
        super(value, parent);
        this.name = name;
        this.columnRef = columnRef;
    }

    /**
     * A use standing in for another one, at the other's place in the tree.
     */
    protected ColumnExpr(ColumnExpr other) {
        this(other.value, other.getParent(), other.name, other.columnRef);
        this.position = other.position;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The name of the source column, or "" for a value the engine computes.
     */
    public String getColumnName() {
        return isFunction() ? "" : name;
    }

    public ColumnRef getColumnRef() {
        return columnRef;
    }

    public void setColumnRef(ColumnRef columnRef) {
        this.columnRef = columnRef;
    }

    /**
     * The source the use reads from.
     */
    @Override
    public ColumnRef getTable() {
        return columnRef;
    }

    @Override
    public String getQualifier() {
        return value instanceof ExprClause ? ((ExprClause) value).getQualifier() : null;
    }

    /**
     * The name the use is known by in its block: the column name, or the alias of a computed value.
     */
    public String getUseName() {
        return isFunction() ? "#" + getPosition() : name;
    }

    /**
     * The name of the source the use reads from.
     */
    public String getSourceName() {
        return columnRef == null ? null : columnRef.getGroupKey();
    }

    public int getOrdinal() {
        return ordinal;
    }

    public int getSourceOrdinal() {
        return sourceOrdinal;
    }

    public ColumnNodes getGroup() {
        return group;
    }

    void setGroup(ColumnNodes group, int sourceOrdinal, int ordinal) {
        this.group = group;
        this.sourceOrdinal = sourceOrdinal;
        this.ordinal = ordinal;
    }

    /**
     * Whether the use needs no source to be chosen for it.
     */
    public boolean isExplicit() {
        return isFunction();
    }

    /**
     * Makes this use read its value through another one.
     */
    public void linkTo(ColumnExpr other) {
        this.link = other;
    }

    protected abstract ColumnExpr copy() throws Exception;

    public boolean needsContext() {
        return false;
    }

    public void bindContext(SelectStatement context) {
    }

    /**
     * Binds the use to a column of its source: its index in the source rows and its metadata.
     */
    public void resolve(int index, ColumnMeta meta) {
        this.index = index;
        this.columnMeta = meta;
        if (meta != null && "*".equals(name)) {
            this.name = meta.getName();
        }
    }

    public boolean isResolved() {
        return index >= 0 || isFunction() || link != null;
    }

    public int getIndex() {
        return index;
    }

    public ColumnMeta getColumnMeta() {
        return columnMeta;
    }

    /**
     * Whether the use stands for a virtual column bound to another name.
     */
    public boolean isBound() {
        return false;
    }

    public String getBoundName() {
        return null;
    }

    /**
     * Whether the use is a value the engine computes rather than a source column.
     */
    public boolean isFunction() {
        return false;
    }

    public boolean isServerOnly() {
        return false;
    }

    public boolean isPseudoColumn() {
        return false;
    }

    /**
     * Writes the use into the select list of the query sent to the source.
     */
    public StringBuilder appendTo(StringBuilder sb) {
        return SelectItemNode.appendIdentifier(sb, getColumnName());
    }

    public boolean isInWindow() {
        for (ExprNode n = getParent(); n != null; n = n.getParent()) {
            if (n instanceof WindowExpr) {
                return true;
            }
        }
        return false;
    }

    public boolean isInPredicate() {
        for (ExprNode n = getParent(); n != null; n = n.getParent()) {
            if (n instanceof CompareExpr || n instanceof AndOrExpr || n instanceof NotExpr) {
                return true;
            }
        }
        return false;
    }

    public boolean isInJoinCondition() {
        ExprNode root = getRoot();
        return root instanceof CompareExpr && ((CompareExpr) root).getJoinRef() != null
                || root instanceof AndOrExpr && ((AndOrExpr) root).getJoinRef() != null;
    }

    /**
     * Whether the use reads a column of an enclosing query.
     */
    public boolean isCorrelated() {
        return false;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public TypedValue evaluate(EvalContext context) throws Exception {
        if (link != null) {
            return link.evaluate(context);
        }
        if (index < 0) {
            throw ErrorFactory.create(new ErrorInfo(393217, "Column or function '" + describe() + "' is not recognized"));
        }
        return context.getValue(index);
    }

    @Override
    protected String getSignature() {
        return isFunction() ? super.getSignature()
                : "column(" + (columnRef == null ? "" : columnRef.getGroupKey().toLowerCase()) + "." + String.valueOf(name).toLowerCase() + ")";
    }
}

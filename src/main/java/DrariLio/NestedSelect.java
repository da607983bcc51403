/*
 * Wraps a SelectBlock so it can stand as a QueryExpression. The constructor copies the block's
 * statement, select items and from alias into the inherited fields, and a visitor is passed
 * straight on to the block.
 */
package DrariLio;

/**
 * A select block used as the source of an enclosing query.
 */
class NestedSelect extends QueryExpression {

    enum Mode {
        Immediate
    }

    private final SelectBlock block;
    private final boolean correlated;
    private final Mode mode;

    public NestedSelect(SelectBlock block, boolean correlated, Mode mode) {
        this.block = block;
        this.correlated = correlated;
        this.mode = mode;
        this.statement = block.getStatement();
        this.columns = block.getSelectItems();
        this.fromAlias = block.getFromAlias();
    }

    @Override
    public void accept(QueryVisitor visitor) throws Exception {
        block.accept(visitor);
    }

    public SelectBlock getBlock() {
        return block;
    }

    public boolean isCorrelated() {
        return correlated;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Whether the nested block reads from the given source.
     */
    public boolean references(ColumnRef source) {
        for (ColumnRef ref : block.getTables()) {
            // A source matches when it is the same object, or when StringUtil.matches its table
            // name against a FROM entry's table name. A FROM entry without a table name matches
            // only by identity.
            if (ref == source || (ref.getTable() != null && StringUtil.matches(ref.getTable(), source.getTable()))) {
                return true;
            }
        }
        return false;
    }
}

package DrariLio;

/**
 * A column that a nested query produces.
 */
class NestedQueryClause extends ColumnClause {

    public NestedQueryClause(ColumnRef ref, String name) {
        super(ref, name);
    }
}

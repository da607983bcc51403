package DrariLio;

/**
 * One side of an equality of a join condition: a column of a source. Two constraints on the same column of the
 * same source are equal.
 */
class EqualityConstraint {

    private final ColumnExpr use;

    public EqualityConstraint(ColumnExpr use) {
        this.use = use;
    }

    public ColumnExpr getUse() {
        return use;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EqualityConstraint)) {
            return false;
        }
        ColumnExpr other = ((EqualityConstraint) o).use;
        return other.getTable() == use.getTable() && StringUtil.namesEqual(other.getColumnName(), use.getColumnName());
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(use.getTable()) * 31 + String.valueOf(use.getColumnName()).toLowerCase().hashCode();
    }
}

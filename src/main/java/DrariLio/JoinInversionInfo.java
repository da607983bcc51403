package DrariLio;

/**
 * The two sources of a join that must be read in the other order.
 */
class JoinInversionInfo {

    private final ColumnRef left;
    private final ColumnRef right;

    public JoinInversionInfo(ColumnRef left, ColumnRef right) {
        this.left = left;
        this.right = right;
    }

    public ColumnRef getLeft() {
        return left;
    }

    public ColumnRef getRight() {
        return right;
    }
}

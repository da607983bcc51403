package DrariLio;

/**
 * The steps a JoinHandler takes on a query block.
 */
enum JoinType {
    FullOuterJoin(JoinKind.FULL),
    ContradictoryCriteria(null),
    MinimizeCriteria(null),
    FormulaAlias(null),
    ResolveObjectNames(null);

    private final JoinKind kind;

    JoinType(JoinKind kind) {
        this.kind = kind;
    }

    /**
     * The kind of join the step is about, or null.
     */
    public JoinKind getKind() {
        return kind;
    }
}

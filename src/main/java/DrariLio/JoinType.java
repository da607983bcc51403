package DrariLio;

/**
 * The optimizer steps, in the order JoinVisitor runs them.
 */
enum JoinType {
    ResolveObjectNames, FormulaAlias, ContradictoryCriteria, MinimizeCriteria, FullOuterJoin
}

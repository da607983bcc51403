package DrariLio;

/**
 * Rewrites parts of a statement; each hook returns the part as it is unless a rewriter overrides it.
 */
abstract class ConditionRewriter {

    protected ExprClause rewrite(ExprClause item) throws Exception {
        return item;
    }

    protected ColumnRef rewriteColumnRef(ColumnRef ref) throws Exception {
        return ref;
    }

    protected ColumnTypeRef rewriteTypeRef(ColumnTypeRef type) throws Exception {
        return type;
    }
}

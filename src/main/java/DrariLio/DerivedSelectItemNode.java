package DrariLio;

/**
 * A select-list item the engine adds, such as one taken over from a nested query.
 */
class DerivedSelectItemNode extends SelectItemNode {

    public DerivedSelectItemNode(ResolvedExpr expr, ExprClause item) {
        super(expr, item);
    }
}

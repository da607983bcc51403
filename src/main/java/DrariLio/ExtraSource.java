package DrariLio;

/**
 * A node of another block that the join planner registers with the sources of this one.
 */
abstract class ExtraSource extends ResolvedExpr {

    protected ExtraSource(ExprValue value, ExprNode parent) {
        super(value, parent);
    }
}

package DrariLio;

/**
 * A use that needs no statement context bound to it even when it asks for one.
 */
abstract class ContextFreeUsage extends ColumnExpr {

    protected ContextFreeUsage(ExprValue value, ExprNode parent, String name, ColumnRef columnRef) {
        super(value, parent, name, columnRef);
    }
}

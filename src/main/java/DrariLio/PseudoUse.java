package DrariLio;

/**
 * A use of a pseudo column, an input of the source that is not one of its columns.
 */
abstract class PseudoUse extends ColumnExpr {

    protected PseudoUse(ExprValue value, ExprNode parent, String name, ColumnRef columnRef) {
        super(value, parent, name, columnRef);
    }

    @Override
    public boolean isPseudoColumn() {
        return true;
    }
}

package DrariLio;

/**
 * A table constraint of the parse tree: its kind and the columns it covers.
 */
class ExprHandler {

    protected final ConstraintType type;
    protected final ExprList<ExprClause> columns;

    ExprHandler(ConstraintType type, ExprList<ExprClause> columns) {
        this.type = type;
        this.columns = columns;
    }
}

package DrariLio;

/**
 * A value in the parse tree of a SQL statement.
 */
abstract class ExprValue {

    // clause of the statement this value belongs to, and the select-list position; set by the parser
    ClauseKind clause;
    int position = -1;

    public boolean isLiteral() {
        return false;
    }

    public TypedValue getLiteralValue() {
        return null;
    }

    /**
     * The parse-tree values directly below this one.
     */
    ExprValue[] getOperands() {
        return new ExprValue[0];
    }

    @Override
    public String toString() {
        return SqlWriter.getInstance().format(this);
    }
}

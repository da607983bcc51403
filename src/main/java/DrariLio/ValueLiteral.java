package DrariLio;

/**
 * A literal value in the parse tree.
 */
class ValueLiteral extends ExprValue {

    protected TypedValue value;

    public ValueLiteral(DataType type, String text) {
        this(new TypedValue(type, text));
    }

    public ValueLiteral(TypedValue value) {
        this.value = value;
    }

    @Override
    public boolean isLiteral() {
        return true;
    }

    @Override
    public TypedValue getLiteralValue() {
        return value;
    }

    public TypedValue getValue() {
        return value;
    }

    /**
     * Whether the value is a statement parameter rather than a constant.
     */
    public boolean isParameter() {
        return false;
    }

    /**
     * Whether the value stands for an expression; a literal never does.
     */
    public boolean isExpression() {
        return false;
    }
}

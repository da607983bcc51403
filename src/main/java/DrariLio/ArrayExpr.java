package DrariLio;

/**
 * A parenthesized list of values, such as the list of an IN test.
 */
class ArrayExpr extends ExprValue {

    private final ExprValue[] values;

    public ArrayExpr(ExprValue[] values) {
        this.values = values;
    }

    public ExprValue[] getValues() {
        return values;
    }

    @Override
    ExprValue[] getOperands() {
        return values;
    }
}

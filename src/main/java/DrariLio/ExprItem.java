package DrariLio;

/**
 * A select-list item that is an expression, such as {@code a + 1 AS x}.
 */
class ExprItem extends ExprClause {

    private final ExprValue value;

    public ExprItem(ExprValue value, String alias) {
        this.value = value;
        this.alias = alias;
    }

    @Override
    public ExprValue getValue() {
        return value;
    }

    @Override
    ExprValue[] getOperands() {
        return new ExprValue[] { value };
    }
}

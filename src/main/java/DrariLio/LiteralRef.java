/*
 * Wraps a ValueLiteral as a select-list clause that reports itself literal and passes the
 * literal's value through.
 */
package DrariLio;

/**
 * A literal used as a select-list item.
 */
class LiteralRef extends ExprClause {

    private final ValueLiteral literal;

    public LiteralRef(ValueLiteral literal) {
        this.literal = literal;
    }

    public ValueLiteral getLiteral() {
        return literal;
    }

    @Override
    public boolean isLiteral() {
        return true;
    }

    @Override
    public TypedValue getLiteralValue() {
        return literal.getLiteralValue();
    }
}

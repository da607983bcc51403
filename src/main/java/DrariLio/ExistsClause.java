package DrariLio;

/**
 * A [NOT] IN test of a value against the rows of a subquery, used as an item.
 */
class ExistsClause extends ExprClause {

    private final ExprValue expr;
    private final ExprValue list;
    private final boolean not;

    public ExistsClause(ExprValue expr, ExprValue list, boolean not) {
        this.expr = expr;
        this.list = list;
        this.not = not;
    }

    public boolean isNot() {
        return not;
    }

    public ExprValue getExpr() {
        return expr;
    }

    public ExprValue getList() {
        return list;
    }

    @Override
    ExprValue[] getOperands() {
        return new ExprValue[] { expr, list };
    }
}

/*
 * Holds one ORDER BY entry: the expression, the sort direction and the nulls-first flag. Every
 * field is final and set once by the constructor, so an item never changes after it is built.
 */
package DrariLio;

/**
 * One item of an ORDER BY list.
 */
class OrderItem {

    private final ExprValue expr;
    private final SortDirection direction;
    private final boolean nullsFirst;
    private final boolean generated;

    public OrderItem(ExprValue expr, SortDirection direction, boolean nullsFirst, boolean generated) {
        this.expr = expr;
        this.direction = direction;
        this.nullsFirst = nullsFirst;
        this.generated = generated;
    }

    public ExprValue getExpr() {
        return expr;
    }

    public SortDirection getDirection() {
        return direction;
    }

    public boolean isNullsFirst() {
        return nullsFirst;
    }

}

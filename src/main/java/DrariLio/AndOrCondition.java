/*
 * Holds the two operands and the operator of an AND or OR in the parsed tree. getOperands returns
 * them left first, in a new array on each call.
 */
package DrariLio;

/**
 * Two values joined by AND or OR.
 */
class AndOrCondition extends Condition {

    private final ExprValue left;
    private final LogicalOperator operator;
    private final ExprValue right;

    public AndOrCondition(ExprValue left, LogicalOperator operator, ExprValue right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public ExprValue getLeft() {
        return left;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    public ExprValue getRight() {
        return right;
    }

    @Override
    ExprValue[] getOperands() {
        return new ExprValue[] { left, right };
    }
}

package DrariLio;

/**
 * A comparison of two values: =, &lt;&gt;, &lt;, &gt;, LIKE, IN, IS and the others of ComparisonOperator.
 */
class ComparisonCondition extends Condition {

    private final ExprValue left;
    private final ComparisonOperator operator;
    private final ExprValue right;

    public ComparisonCondition(ExprValue left, ComparisonOperator operator, ExprValue right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public ExprValue getLeft() {
        return left;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    public ExprValue getRight() {
        return right;
    }

    /**
     * The operator of the negated comparison when the operator is a CUSTOM one; the parser makes none, so null.
     */
    public ComparisonOperator getCustomNegation() {
        return null;
    }

    @Override
    ExprValue[] getOperands() {
        return new ExprValue[] { left, right };
    }
}

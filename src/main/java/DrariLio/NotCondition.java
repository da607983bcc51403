/*
 * A logical NOT over one operand, which generic code sees as a one-element operand array.
 */
package DrariLio;

class NotCondition extends Condition {

    private final ExprValue operand;

    public NotCondition(ExprValue operand) {
        this.operand = operand;
    }

    public ExprValue getOperand() {
        return operand;
    }

    @Override
    ExprValue[] getOperands() {
        return new ExprValue[] { operand };
    }
}

/*
 * Builds the test from the IS operator with a null right-hand operand.
 */
package DrariLio;

/**
 * column IS NULL.
 */
class NullCondition extends ColumnCondition {

    NullCondition(ColumnRef column) {
        super(column, ComparisonOperator.IS, null);
    }
}

package DrariLio;

/**
 * A condition on one column of a table as a data access passes it on: column operator value, with a
 * second value for a range (BETWEEN).
 */
class ColumnCondition extends ExprClause {

    private final ColumnRef column;
    private final ComparisonOperator operator;
    private final ExprValue extraValue;
    private final ExprValue value;

    ColumnCondition(ColumnRef column, ComparisonOperator operator, ExprValue value) {
        this(column, operator, null, value);
    }

    ColumnCondition(ColumnRef column, ComparisonOperator operator, ExprValue extraValue, ExprValue value) {
        this.column = column;
        this.operator = operator;
        this.extraValue = extraValue;
        this.value = value;
        this.columnRef = column;
        this.name = column == null ? null : column.getColumnName();
    }

    ColumnRef getColumn() {
        return column;
    }

    ComparisonOperator getOperator() {
        return operator;
    }

    boolean hasExtraValue() {
        return extraValue != null;
    }

    ExprValue getExtraValue() {
        return extraValue;
    }

    @Override
    public ExprValue getValue() {
        return value;
    }
}

package DrariLio;

/**
 * PIVOT (aggregate FOR column IN (values)) or UNPIVOT (value FOR column IN (columns)) of a source.
 */
class PivotSpec {

    private final PivotType type;
    private final ExprClause aggregate;
    private final ExprClause pivotColumn;
    private final ExprValue[] values;

    public PivotSpec(PivotType type, ExprClause aggregate, ExprClause pivotColumn, ExprValue[] values) {
        this.type = type;
        this.aggregate = aggregate;
        this.pivotColumn = pivotColumn;
        this.values = values;
    }

    public PivotType getType() {
        return type;
    }

    public ExprClause getAggregate() {
        return aggregate;
    }

    public ExprClause getPivotColumn() {
        return pivotColumn;
    }

    public ExprValue[] getValues() {
        return values;
    }
}

package DrariLio;

/**
 * The row an expression is evaluated on, and the context of the enclosing query for correlated subqueries.
 */
class EvalContext {

    private final TypedValue[] row;
    private final EvalContext outer;

    public EvalContext(TypedValue[] row, EvalContext outer) {
        this.row = row;
        this.outer = outer;
    }

    public TypedValue getValue(int index) {
        TypedValue v = index < row.length ? row[index] : null;
        return v == null ? TypedValue.nullValue() : v;
    }

    public TypedValue[] getRow() {
        return row;
    }

    public EvalContext getOuter() {
        return outer;
    }
}

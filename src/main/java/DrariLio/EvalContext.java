package DrariLio;

import java.util.IdentityHashMap;
import java.util.List;

/**
 * The row an expression is evaluated on, and the context of the enclosing query for correlated subqueries.
 * A group's context carries the rows of the group; aggregates are computed over them, other values are read from
 * the group's first row.
 */
class EvalContext {

    private final TypedValue[] row;
    private final EvalContext outer;
    private final List<EvalContext> group;
    // values computed for this row beforehand, such as those of window functions
    private IdentityHashMap<ExprNode, TypedValue> computed;

    public EvalContext(TypedValue[] row, EvalContext outer) {
        this(row, outer, null);
    }

    public EvalContext(TypedValue[] row, EvalContext outer, List<EvalContext> group) {
        this.row = row;
        this.outer = outer;
        this.group = group;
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

    /**
     * The rows of the group this context stands for, or null when it stands for one row.
     */
    public List<EvalContext> getGroup() {
        return group;
    }

    public void setComputed(ExprNode node, TypedValue value) {
        if (computed == null) {
            computed = new IdentityHashMap<ExprNode, TypedValue>();
        }
        computed.put(node, value);
    }

    public TypedValue getComputed(ExprNode node) {
        return computed == null ? null : computed.get(node);
    }

    /**
     * The type metadata of the data source (none for HBase: the JDBC types describe themselves).
     */
    public Object getMetadata() {
        return null;
    }
}

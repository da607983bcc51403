package DrariLio;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * The join of one query block as the engine runs it: the sources in FROM order, the rows read from each (a row
 * holds the values of all sources' columns, its own source's filled in), the resolved ON conditions, the join
 * plan of each source, and the joined rows.
 */
class JoinContext {

    private final List<ColumnRef> sources;
    private final List<List<TypedValue[]>> rows;
    private final int[] offsets;
    private final int[] widths;
    private final IdentityHashMap<JoinRef, ResolvedExpr> conditions = new IdentityHashMap<JoinRef, ResolvedExpr>();
    private final IdentityHashMap<ColumnRef, JoinPlan> plans = new IdentityHashMap<ColumnRef, JoinPlan>();
    private final EvalContext outer;
    private List<TypedValue[]> result;
    private SchemaProvider provider;
    private JoinNode root;

    public JoinContext(List<ColumnRef> sources, int[] offsets, int[] widths, EvalContext outer) {
        this.sources = sources;
        this.offsets = offsets;
        this.widths = widths;
        this.outer = outer;
        this.rows = new ArrayList<List<TypedValue[]>>();
        for (int i = 0; i < sources.size(); i++) {
            rows.add(new ArrayList<TypedValue[]>());
        }
    }

    /**
     * The context the optimizer steps of a statement share (JoinVisitor.optimize): its schema and its top block.
     */
    JoinContext(SchemaProvider provider, JoinNode root) {
        this(new ArrayList<ColumnRef>(), new int[0], new int[0], null);
        this.provider = provider;
        this.root = root;
    }

    SchemaProvider getSchemaProvider() {
        return provider;
    }

    JoinNode getRoot() {
        return root;
    }

    public List<ColumnRef> getSources() {
        return sources;
    }

    public List<TypedValue[]> getRows(int source) {
        return rows.get(source);
    }

    public void setRows(int source, List<TypedValue[]> sourceRows) {
        rows.set(source, sourceRows);
    }

    /**
     * The position of the first column of a source in a joined row, and the number of its columns.
     */
    public int getOffset(int source) {
        return offsets[source];
    }

    public int getWidth(int source) {
        return widths[source];
    }

    public void setCondition(JoinRef join, ResolvedExpr condition) {
        conditions.put(join, condition);
    }

    public ResolvedExpr getCondition(JoinRef join) {
        return join == null ? null : conditions.get(join);
    }

    public void setPlan(ColumnRef source, JoinPlan plan) {
        plans.put(source, plan);
    }

    public JoinPlan getPlan(ColumnRef source) {
        return plans.get(source);
    }

    /**
     * The row of the enclosing query, for a join inside a correlated subquery; null otherwise.
     */
    public EvalContext getOuter() {
        return outer;
    }

    public List<TypedValue[]> getResult() {
        return result;
    }

    public void setResult(List<TypedValue[]> result) {
        this.result = result;
    }
}

package DrariLio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The _@@@PIVOT@@@_ marker of a pivoted source: _@@@PIVOT@@@_(aggregation, 'value', ...). The aggregation column
 * holds, for a group, the aggregate of each value of the pivot column; the marker stands for one output column
 * for each listed value.
 */
class PivotExpr extends FunctionExpr {

    public PivotExpr(FunctionCall call, ExprNode parent) {
        super(call, parent);
    }

    /**
     * The output columns: one for each listed value, named by it. A value the group lacks is NULL, or 0 for COUNT.
     */
    public List<ResolvedExpr> expand() {
        List<ResolvedExpr> columns = new ArrayList<ResolvedExpr>();
        final ResolvedExpr aggregation = children.get(0);
        final boolean count = StringUtil.matches(aggregation.getName(), "_@@@PIVOT_COUNT_AGGREGATION@@@_");
        for (int i = 1; i < children.size(); i++) {
            final String name = children.get(i).getValue().getLiteralValue().asString("");
            columns.add(new ResolvedExpr(null, this) {
                @Override
                public String getName() {
                    return name;
                }

                @SuppressWarnings("unchecked")
                @Override
                public TypedValue evaluate(EvalContext context) throws Exception {
                    Object values = aggregation.evaluate(context).getValue();
                    TypedValue v = values instanceof Map ? ((Map<String, TypedValue>) values).get(name) : null;
                    return v != null ? v : count ? TypedValue.ofNumber(Long.valueOf(0)) : TypedValue.nullValue();
                }
            });
        }
        return columns;
    }
}

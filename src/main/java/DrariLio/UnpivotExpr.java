package DrariLio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The _@@@UNPIVOT@@@_ marker of an unpivoted source: _@@@UNPIVOT@@@_('value', 'column', column1, ...). Each row
 * becomes one row for each listed column whose value is not NULL, with the column's name and its value.
 */
class UnpivotExpr extends FunctionExpr {

    public UnpivotExpr(FunctionCall call, ExprNode parent) {
        super(call, parent);
    }

    /**
     * The rows a row becomes, each knowing its column name and value.
     */
    public List<EvalContext> rows(EvalContext context) throws Exception {
        List<EvalContext> rows = new ArrayList<EvalContext>();
        for (int i = 2; i < children.size(); i++) {
            TypedValue v = children.get(i).evaluate(context);
            if (!v.isNull()) {
                EvalContext row = new EvalContext(context.getRow(), context.getOuter(), context.getGroup());
                row.setComputed(this, new TypedValue(Types.OTHER, new TypedValue[] { TypedValue.of(children.get(i).getName()), v }, null));
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The output columns: the column name, then the value.
     */
    public List<ResolvedExpr> expand() {
        List<ResolvedExpr> columns = new ArrayList<ResolvedExpr>();
        for (final int i : new int[] { 1, 0 }) {
            final String name = children.get(i).getValue().getLiteralValue().asString("");
            columns.add(new ResolvedExpr(null, this) {
                @Override
                public String getName() {
                    return name;
                }

                @Override
                public TypedValue evaluate(EvalContext context) throws Exception {
                    return ((TypedValue[]) context.getComputed(UnpivotExpr.this).getValue())[i == 1 ? 0 : 1];
                }
            });
        }
        return columns;
    }
}

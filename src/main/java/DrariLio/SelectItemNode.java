package DrariLio;

import java.util.regex.Pattern;

/**
 * The root of one item of the select list, above the resolved expression of the item.
 */
class SelectItemNode extends ResolvedExpr {

    private static final Pattern PLAIN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private final ExprClause item;

    public SelectItemNode(ResolvedExpr expr, ExprClause item) {
        super(item, null);
        this.item = item;
        this.position = expr.getPosition();
        replaceChild(null, expr);
    }

    /**
     * Writes a name, quoted when it is not a plain identifier.
     */
    public static StringBuilder appendIdentifier(StringBuilder sb, String name) {
        if (name != null && PLAIN.matcher(name).matches()) {
            return sb.append(name);
        }
        return sb.append('"').append(name).append('"');
    }

    public ExprClause getItem() {
        return item;
    }

    public ResolvedExpr getExpression() {
        return children.get(0);
    }

    /**
     * The function call of the item, or the first one inside it.
     */
    public FunctionCall getFunction() {
        FunctionCall call = findCall(item);
        return call != null ? call : new FunctionCall(item.getName(), null);
    }

    private static FunctionCall findCall(ExprValue v) {
        if (v instanceof FunctionCall) {
            return (FunctionCall) v;
        }
        for (ExprValue o : v == null ? new ExprValue[0] : v.getOperands()) {
            FunctionCall c = findCall(o);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    /**
     * The column label of the item: its alias, its column name, or the expression.
     */
    @Override
    public String getName() {
        if (!StringUtil.isEmpty(item.getAlias())) {
            return item.getAlias();
        }
        if (item instanceof ColumnClause) {
            return item.getName();
        }
        return getExpression().describe();
    }

    @Override
    public ClauseKind getClause() {
        return ClauseKind.SelectListItem;
    }

    @Override
    public boolean isConstant() {
        return getExpression().isConstant();
    }

    @Override
    public TypedValue evaluate(EvalContext context) throws Exception {
        return getExpression().evaluate(context);
    }
}

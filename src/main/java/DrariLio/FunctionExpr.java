/*
 * Evaluates one function call per row, trying cases in order: names that are aggregates or take
 * OVER go to AggregateFunction, the pivot value check pairs its first two child values, a
 * three-child EXPR applies the operator in its first child to the other two, CASE walks when/then
 * pairs, and any other name is looked up through RegisteredFunction and called with all child
 * values; an unknown name raises error 393220.
 */
package DrariLio;

/**
 * A function call the engine computes for each row: EXPR applies the operator of an ExprSpec, the others are
 * found by name through ClassRegistry (RegisteredFunction).
 */
class FunctionExpr extends ColumnExpr {

    /**
     * Cached after the first successful lookup; while no function of the name exists it stays null
     * and each evaluation looks it up again.
     */
    private RegisteredFunction function;

    public FunctionExpr(FunctionCall call, ExprNode parent) {
        super(call, parent, call.getName(), null);
    }

    public FunctionCall getCall() {
        return (FunctionCall) value;
    }

    @Override
    public boolean isFunction() {
        return true;
    }

    @Override
    public boolean isSkipped() {
        return true;
    }

    @Override
    public boolean isExplicit() {
        return true;
    }

    @Override
    public boolean isAggregate() {
        return SelectResolver.isAggregateFunction(name) || SelectResolver.allowsOverClause(name);
    }

    @Override
    public boolean isConstant() {
        // An aggregate or windowed call never counts as constant, whatever its arguments.
        return !isAggregate() && super.isConstant();
    }

    @Override
    public boolean allowsStar() {
        return StringUtil.matches(name, Keywords.COUNT) || StringUtil.matches(name, Keywords.COUNT_BIG);
    }

    @Override
    protected ColumnExpr copy() throws Exception {
        FunctionExpr copy = new FunctionExpr(getCall(), getParent());
        copy.position = position;
        for (ResolvedExpr child : children) {
            // The copy shares this node's FunctionCall and parent and is given each child in
            // order.
            copy.replaceChild(null, child);
        }
        return copy;
    }

    @Override
    public String getUseName() {
        String alias = getCall().getAlias();
        return StringUtil.isEmpty(alias) ? super.getUseName() : alias;
    }

    @Override
    public TypedValue evaluate(EvalContext context) throws Exception {
        if (isAggregate()) {
            return AggregateFunction.create(this).compute(context);
        }
        if (StringUtil.matches(name, PivotFunctions.VALUE_CHECK)) {
            // the value of the pivot column and the aggregate for it
            return new TypedValue(java.sql.Types.OTHER, new TypedValue[] { evaluateChild(0, context), evaluateChild(1, context) }, null);
        }
        if (StringUtil.matches(name, "EXPR") && children.size() == 3) {
            String op = evaluateChild(0, context).asString("");
            return TypedValue.apply(op, evaluateChild(1, context), evaluateChild(2, context));
        }
        if (StringUtil.matches(name, "CASE")) {
            // CASE(when1, then1, when2, then2, ..., [else])
            for (int i = 0; i + 1 < children.size(); i += 2) {
                TypedValue when = evaluateChild(i, context);
                if (!when.isNull() && when.isTrue()) {
                    return evaluateChild(i + 1, context);
                }
            }
            return children.size() % 2 == 1 ? evaluateChild(children.size() - 1, context) : TypedValue.nullValue();
        }
        if (function == null) {
            function = RegisteredFunction.find(name);
        }
        if (function != null) {
            TypedValue[] args = new TypedValue[children.size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = evaluateChild(i, context);
            }
            return function.call(context, args);
        }
        throw ErrorFactory.create(new ErrorInfo(393220, "Function '" + name + "' is not supported."));
    }

    @Override
    public String describe() {
        if (StringUtil.matches(name, "EXPR") && children.size() == 3) {
            // Shows EXPR(op, left, right) as (left op right), taking op from the first child's
            // literal value.
            return "(" + children.get(1).describe() + " " + children.get(0).getValue().getLiteralValue().asString("")
                    + " " + children.get(2).describe() + ")";
        }
        return super.describe();
    }
}

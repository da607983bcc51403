package DrariLio;

/**
 * A function call the engine computes for each row; EXPR applies the operator of an ExprSpec.
 */
class FunctionExpr extends ColumnExpr {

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
        return SelectResolver.isReservedName(name) || SelectResolver.isAggregateName(name);
    }

    @Override
    public boolean isConstant() {
        return !isAggregate() && super.isConstant();
    }

    @Override
    public boolean isRoot() {
        return StringUtil.matches(name, Keywords.COUNT) || StringUtil.matches(name, Keywords.COUNT_BIG);
    }

    @Override
    protected ColumnExpr copy() throws Exception {
        FunctionExpr copy = new FunctionExpr(getCall(), getParent());
        copy.position = position;
        for (ResolvedExpr child : children) {
            copy.replaceChild(null, child);
        }
        return copy;
    }

    @Override
    public String getTableAlias() {
        String alias = getCall().getAlias();
        return StringUtil.isEmpty(alias) ? super.getTableAlias() : alias;
    }

    @Override
    public TypedValue evaluate(EvalContext context) throws Exception {
        if (StringUtil.matches(name, "EXPR") && children.size() == 3) {
            String op = evaluateChild(0, context).asString("");
            return TypedValue.apply(op, evaluateChild(1, context), evaluateChild(2, context));
        }
        throw ErrorFactory.create(new ErrorInfo(393220, "Function '" + name + "' is not supported."));
    }

    @Override
    public String describe() {
        if (StringUtil.matches(name, "EXPR") && children.size() == 3) {
            return "(" + children.get(1).describe() + " " + children.get(0).getValue().getLiteralValue().asString("")
                    + " " + children.get(2).describe() + ")";
        }
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < children.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(children.get(i).describe());
        }
        return sb.append(')').toString();
    }
}

package DrariLio;

/**
 * The functions a statement may call, looked up for one resolution.
 */
class SchemaSession {

    private static final FunctionInfo EXPR = new FunctionInfo("EXPR", 3, 3, false);
    private static final FunctionInfo CASE = new FunctionInfo("CASE", 2, Integer.MAX_VALUE, false);
    private static final FunctionInfo VALUE_CHECK = new FunctionInfo(PivotFunctions.VALUE_CHECK, 2, 2, false);

    private final SchemaProvider provider;

    public SchemaSession(SchemaProvider provider) {
        this.provider = provider;
    }

    public SchemaProvider getProvider() {
        return provider;
    }

    /**
     * The function a call names; an unknown name is an error.
     */
    public FunctionInfo lookupFunction(FunctionCall call, boolean aggregate) throws Exception {
        FunctionInfo info = lookupFunctionByName(call.getName(), call.getArguments().size(), null);
        if (info == null) {
            throw ErrorFactory.create(new ErrorInfo(393217, "Column or function '" + call.getName() + "' is not recognized"));
        }
        return info;
    }

    public FunctionInfo lookupFunctionByName(String name, int argCount, Object scope) throws Exception {
        if (StringUtil.matches(name, CASE.getName())) {
            return CASE;
        }
        if (StringUtil.matches(name, EXPR.getName())) {
            return EXPR;
        }
        if (StringUtil.matches(name, VALUE_CHECK.getName())) {
            return VALUE_CHECK;
        }
        RegisteredFunction function = RegisteredFunction.find(name);
        return function == null ? null : new FunctionInfo(name, function.getMinArgs(), function.getMaxArgs(), false);
    }

    /**
     * A date and time as the session holds it in values (TypedValue of DataType.DATETIME): the ParsedTime itself.
     */
    public Object convert(ParsedTime time) {
        return time;
    }

    /**
     * Whether the source computes the aggregate a call names.
     */
    public boolean matchesAggregate(ColumnRef source, FunctionCall call, boolean window) {
        return false;
    }
}

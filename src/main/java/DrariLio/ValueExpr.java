package DrariLio;

/**
 * A constant of the statement, a literal or a parameter, used in a column's place.
 */
class ValueExpr extends ColumnExpr implements ColumnHint {

    private final ValueLiteral literal;
    private final String alias;
    private int slot = -1;
    private int level;

    public ValueExpr(ValueLiteral literal, ExprNode parent, String alias) {
        this(literal, parent, alias, null);
    }

    public ValueExpr(ValueLiteral literal, ExprNode parent, String alias, String name) {
        super(literal, parent, name, null);
        this.literal = literal;
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Called when the planner leaves the node out of the query sent to the source.
     */
    public void skipPlan(SelectStatement statement) throws Exception {
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public boolean isFunction() {
        return true;
    }

    @Override
    public boolean isSkipped() {
        return true;
    }

    /**
     * The constant's value as a Java object.
     */
    public Object getConstant() {
        Object v = literal.getLiteralValue() == null ? null : literal.getLiteralValue().getValue();
        // a whole number that fits one is an Integer, as a count or position is read
        return v instanceof Long && (Long) v == ((Long) v).intValue() ? (Object) Integer.valueOf(((Long) v).intValue()) : v;
    }

    /**
     * The java.sql.Types type of the constant.
     */
    public int getType() {
        return literal.getLiteralValue() == null ? java.sql.Types.NULL : literal.getLiteralValue().getSqlType();
    }

    public TypedValue evaluateNested(EvalContext context) throws Exception {
        return evaluate(context);
    }

    @Override
    public TypedValue evaluate(EvalContext context) throws Exception {
        TypedValue v = literal.getLiteralValue();
        if (literal instanceof ParameterRef && !((ParameterRef) literal).isBound()) {
            throw ErrorFactory.create(new ErrorInfo(393217, "No value is given for parameter " + ((ParameterRef) literal).getName() + "."));
        }
        return v == null ? TypedValue.nullValue() : v;
    }

    protected ColumnHint createCopy() throws Exception {
        ValueExpr copy = new ValueExpr(literal, getParent(), alias, name);
        copy.position = position;
        return copy;
    }

    @Override
    protected ColumnExpr copy() throws Exception {
        return (ColumnExpr) createCopy();
    }

    @Override
    protected String getSignature() {
        return "value(" + literal + ")";
    }
}

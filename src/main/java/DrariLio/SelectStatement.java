package DrariLio;

/**
 * The context of one SELECT statement while it is resolved, planned and run.
 */
class SelectStatement {

    private final SqlStatement statement;
    private final StatementContext context;
    private final QueryParameters parameters;
    private final PlanOptions options;
    private final ResolvedSelect resolvedSelect;
    private final TimeFrame frame = new TimeFrame();
    private ClauseSet clauses = new ClauseSet();
    private SqlEngine engine;

    public SelectStatement(SqlStatement statement, StatementContext context, QueryParameters parameters, PlanOptions options) {
        this.statement = statement;
        this.context = context;
        this.parameters = parameters;
        this.options = options;
        this.resolvedSelect = new ResolvedSelect(this);
    }

    public SqlStatement getStatement() {
        return statement;
    }

    public QueryExpression getQuery() {
        return statement.getBody();
    }

    public PlanOptions getOptions() {
        return options;
    }

    public ResolvedSelect getResolvedSelect() {
        return resolvedSelect;
    }

    public SchemaProvider getSchemaProvider() {
        return context.getProvider();
    }

    public StatementContext getContext() {
        return context;
    }

    /**
     * The parameter values of the statement.
     */
    public QueryParameters getParameters() {
        return parameters;
    }

    /**
     * The operator the statement's rows are handed to, or null.
     */
    public OperatorBinding getOperatorBinding() {
        return null;
    }

    /**
     * The source an unqualified column of a join belongs to, or null when such a column is ambiguous.
     */
    public ColumnRef getGroupRef() {
        return null;
    }

    /**
     * How the values of the statement are computed.
     */
    public CalcOptions getTypeOptions() {
        return CalcOptions.create(CalcOptions.DEFAULT);
    }

    public TimeFrame getFrame() {
        return frame;
    }

    /**
     * The engine that runs the statement, and its subqueries.
     */
    public SqlEngine getEngine() {
        return engine;
    }

    void setEngine(SqlEngine engine) {
        this.engine = engine;
    }

    public ClauseSet getClauses() {
        return clauses;
    }

    void setClauses(ClauseSet clauses) {
        this.clauses = clauses;
    }
}

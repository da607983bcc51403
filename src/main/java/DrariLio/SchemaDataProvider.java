/*
 * Plans each request as a QueryPlan around its ResponseHandler, then on execute runs the plan
 * source's query through the SchemaConnection, which passes it with its schema to the resolver.
 */
package DrariLio;

/**
 * Runs queries through the SQL engine on the schema of a connection.
 */
class SchemaDataProvider implements DataProvider {

    private final SchemaProvider provider;
    private final SchemaConnection connection;

    public SchemaDataProvider(SchemaProvider provider, SchemaConnection connection) {
        this.provider = provider;
        this.connection = connection;
    }

    @Override
    public QueryPlan plan(ResponseHandler handler) {
        return new QueryPlan(handler);
    }

    @Override
    public Request execute(QueryPlan plan, PlanOptions options, int mode) throws Exception {
        // The resolver's ListResultSet is returned as the Request.
        return connection.run(plan.getSource().getQuery());
    }
}

package DrariLio;

/**
 * Runs a query through the SQL engine on a schema.
 */
class QueryResolver {

    public ListResultSet run(SqlStatement query, SchemaProvider provider) throws Exception {
        return new SqlEngine(provider).execute(query, null);
    }
}

package DrariLio;

/**
 * The connection a data provider runs its queries on: the schema and the resolver of its queries.
 */
class SchemaConnection {

    private final SchemaProvider provider;
    private final QueryResolver resolver;

    public SchemaConnection(SchemaProvider provider, QueryResolver resolver) {
        this.provider = provider;
        this.resolver = resolver;
    }

    public ListResultSet run(SqlStatement query) throws Exception {
        return resolver.run(query, provider);
    }
}

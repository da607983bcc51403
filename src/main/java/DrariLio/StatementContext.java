package DrariLio;

/**
 * What a statement runs against: the schema and the data source of the connection.
 */
class StatementContext {

    private final SchemaProvider provider;
    private final TableSource tableSource;

    public StatementContext(SchemaProvider provider, TableSource tableSource) {
        this.provider = provider;
        this.tableSource = tableSource;
    }

    public SchemaProvider getProvider() {
        return provider;
    }

}

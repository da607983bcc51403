package DrariLio;

/**
 * An operation that runs a SQL statement at the data source. Besides the handle, it reads from the handle's
 * attributes the statement ("statement"), its parameter values ("parameters") and the schema ("schema").
 */
abstract class BaseStatement extends HBaseOperationBase {

    protected SqlStatement statement;
    protected QueryParameters parameters;
    protected SchemaProvider schema;
    protected HBaseFilterBuilder filterBuilder;

    @Override
    protected void init(RequestHandle h) {
        super.init(h);
        statement = (SqlStatement) h.getAttribute("statement");
        parameters = (QueryParameters) h.getAttribute("parameters");
        schema = (SchemaProvider) h.getAttribute("schema");
        filterBuilder = new HBaseFilterBuilder();
        filterBuilder.setConnection(source);
    }
}

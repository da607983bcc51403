package DrariLio;

/**
 * A query to run and the mode it runs in; the request that runs it hands its responses here.
 */
class ResponseHandler {

    private final SqlStatement query;
    private final int mode;
    private final String queryId = IdGenerator.generate();

    public ResponseHandler(SqlStatement query, int mode) {
        this.query = query;
        this.mode = mode;
    }

    public SqlStatement getQuery() {
        return query;
    }

    public int getMode() {
        return mode;
    }

    /** The id of the query, made when the handler is. */
    public String getQueryId() {
        return queryId;
    }
}

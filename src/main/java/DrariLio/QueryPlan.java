package DrariLio;

/**
 * A query ready to run, with the handler it came from.
 */
class QueryPlan {

    private final ResponseHandler source;

    public QueryPlan(ResponseHandler source) {
        this.source = source;
    }

    public ResponseHandler getSource() {
        return source;
    }
}

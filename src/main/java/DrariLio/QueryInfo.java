package DrariLio;

/**
 * One query of those ResultIterator runs, with its id.
 */
class QueryInfo {

    private final String id;
    private final SqlStatement query;

    QueryInfo(String id, SqlStatement query) {
        this.id = id;
        this.query = query;
    }

    String getId() {
        return id;
    }

    SqlStatement getQuery() {
        return query;
    }
}

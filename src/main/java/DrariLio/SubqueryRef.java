package DrariLio;

/**
 * A subquery used as a value.
 */
class SubqueryRef extends ExprValue {

    private final QueryExpression query;

    public SubqueryRef(QueryExpression query) {
        this.query = query;
    }

    public QueryExpression getQuery() {
        return query;
    }
}

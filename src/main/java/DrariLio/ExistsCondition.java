package DrariLio;

/**
 * EXISTS (subquery).
 */
class ExistsCondition extends Condition {

    private final QueryExpression subquery;

    public ExistsCondition(QueryExpression subquery) {
        this.subquery = subquery;
    }

    public QueryExpression getQuery() {
        return getSubquery();
    }

    public QueryExpression getSubquery() {
        return subquery;
    }
}

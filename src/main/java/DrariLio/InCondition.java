package DrariLio;

/**
 * {@code x [NOT] IN (subquery)}.
 */
class InCondition extends ComparisonCondition {

    public InCondition(ExprValue left, ComparisonOperator operator, SubqueryRef subquery) {
        super(left, operator, subquery);
    }

    public QueryExpression getQuery() {
        return ((SubqueryRef) getRight()).getQuery();
    }
}

/*
 * Builds an IN or NOT IN comparison whose right side is a subquery, and returns that subquery's
 * query.
 */
package DrariLio;

/**
 * value [NOT] IN (subquery).
 */
class InCondition extends ComparisonCondition {

    public InCondition(ExprValue left, boolean not, SubqueryRef query) {
        super(left, not ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, query);
    }

    public QueryExpression getQuery() {
        return ((SubqueryRef) getRight()).getQuery();
    }
}

package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * A query body made of several query expressions.
 */
class ListBase extends QueryExpression {

    private final List<QueryExpression> expressions = new ArrayList<QueryExpression>();

    public List<QueryExpression> getExpressions() {
        return expressions;
    }

    public void add(QueryExpression expression) {
        expressions.add(expression);
    }

    /**
     * Takes the select list, the source and the statement of another query block.
     */
    public void copyFrom(JoinNode node) {
        columns = node.getSelectItems() == null ? null : node.getSelectItems().clone();
        fromAlias = node.getFromAlias();
        if (node instanceof QueryExpression) {
            statement = ((QueryExpression) node).getStatement();
        }
    }
}

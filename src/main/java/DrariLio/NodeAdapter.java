/*
 * Lets a pass treat a query block's WHERE clause as a flat list. getCriteria flattens nested ANDs
 * into the list, and setCriteria rebuilds a left-deep AND chain and stores it back on the block.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * The WHERE condition of a query block as the list of its criteria joined by AND.
 */
class NodeAdapter {

    private final JoinNode node;

    NodeAdapter(JoinNode node) {
        this.node = node;
    }

    List<ExprValue> getCriteria() {
        List<ExprValue> criteria = new ArrayList<ExprValue>();
        collect(node.getCondition(), criteria);
        return criteria;
    }

    /**
     * Makes the criteria, joined by AND, the block's WHERE condition.
     */
    void setCriteria(List<ExprValue> criteria) {
        // At least one criterion is required, because an empty list throws
        // IndexOutOfBoundsException. Three criteria a, b, c become (a AND b) AND c.
        ExprValue condition = criteria.get(0);
        for (int i = 1; i < criteria.size(); i++) {
            condition = new AndOrCondition(condition, LogicalOperator.And, criteria.get(i));
        }
        if (!(condition instanceof Condition)) {
            // A lone criterion that is not a Condition, such as a boolean column, is wrapped as
            // criterion = true so it can be stored.
            condition = new ComparisonCondition(condition, ComparisonOperator.EQUAL, new ValueLiteral(DataType.BOOLEAN, "true"));
        }
        SqlParser.tag(condition, ClauseKind.Where, -1);
        ((SelectBlock) node).setCondition((Condition) condition);
    }

    private static void collect(ExprValue condition, List<ExprValue> criteria) {
        // OR nodes stay whole as single criteria, and a null condition is added as one null entry.
        if (condition instanceof AndOrCondition && ((AndOrCondition) condition).getOperator() == LogicalOperator.And) {
            collect(((AndOrCondition) condition).getLeft(), criteria);
            collect(((AndOrCondition) condition).getRight(), criteria);
        } else {
            criteria.add(condition);
        }
    }
}

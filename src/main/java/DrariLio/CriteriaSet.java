/*
 * Collects, per column, the constant comparisons that a query block's WHERE condition requires
 * together. The constructor walks the node's condition once, descending only through AND, and
 * files each comparison between a plain column and literal values as a Criterion under a
 * lower-cased column key; other conditions add nothing. getCriteria returns the live map, not a
 * copy.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The criteria of a query block that all must hold: the comparisons of a column with constants joined by AND in
 * its WHERE condition, by column.
 */
class CriteriaSet {

    /**
     * One comparison: the column on the left, a constant (or a list of them for IN) on the right.
     */
    static class Criterion {
        final ComparisonOperator operator;
        final List<TypedValue> values;

        Criterion(ComparisonOperator operator, List<TypedValue> values) {
            this.operator = operator;
            this.values = values;
        }
    }

    private final JoinNode node;
    /**
     * Keeps columns in the order they are first seen; one column can gather several criteria, so a
     * > 1 AND a < 9 files two under "a".
     */
    private final Map<String, List<Criterion>> byColumn = new LinkedHashMap<String, List<Criterion>>();

    CriteriaSet(JoinNode node) {
        this.node = node;
        add(node.getCondition());
    }

    JoinNode getNode() {
        return node;
    }

    Map<String, List<Criterion>> getCriteria() {
        return byColumn;
    }

    private void add(ExprValue condition) {
        // An OR node adds nothing, even with column comparisons inside it, since neither of its
        // branches must hold.
        if (condition instanceof AndOrCondition && ((AndOrCondition) condition).getOperator() == LogicalOperator.And) {
            add(((AndOrCondition) condition).getLeft());
            add(((AndOrCondition) condition).getRight());
        } else if (condition instanceof ComparisonCondition && !(condition instanceof InCondition)) {
            ComparisonCondition c = (ComparisonCondition) condition;
            if (isColumn(c.getLeft())) {
                add(c.getLeft(), c.getOperator(), c.getRight());
            } else if (isColumn(c.getRight())) {
                // With the column on the right the operator is mirrored, so 5 < t.a is filed as
                // t.a > 5.
                add(c.getRight(), flip(c.getOperator()), c.getLeft());
            }
        }
    }

    private void add(ExprValue column, ComparisonOperator operator, ExprValue value) {
        List<TypedValue> values = new ArrayList<TypedValue>();
        for (ExprValue v : value instanceof ArrayExpr ? ((ArrayExpr) value).getValues() : new ExprValue[] { value }) {
            // One non-literal value drops the whole comparison, every other value of the same list
            // included.
            if (!v.isLiteral()) {
                return;
            }
            values.add(v.getLiteralValue());
        }
        ColumnClause c = (ColumnClause) column;
        // T.Price and t.price share the key "t.price", while an unqualified price stays apart
        // under "price".
        String key = (StringUtils.isEmpty(c.getQualifier()) ? "" : c.getQualifier().toLowerCase() + ".") + c.getName().toLowerCase();
        byColumn.computeIfAbsent(key, k -> new ArrayList<Criterion>()).add(new Criterion(operator, values));
    }

    private static boolean isColumn(ExprValue value) {
        // A star column such as t.* is not a single column, so a comparison with it is not filed.
        return value instanceof ColumnClause && !(value instanceof AllColumns);
    }

    private static ComparisonOperator flip(ComparisonOperator op) {
        switch (op) {
            case BIGGER: return ComparisonOperator.SMALLER;
            case BIGGER_EQUAL: return ComparisonOperator.SMALLER_EQUAL;
            case SMALLER: return ComparisonOperator.BIGGER;
            case SMALLER_EQUAL: return ComparisonOperator.BIGGER_EQUAL;
            default: return op;
        }
    }
}

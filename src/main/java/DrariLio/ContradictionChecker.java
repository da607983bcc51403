/*
 * Checks, column by column, whether the criteria gathered in a CriteriaSet can all hold at once,
 * and throws Contradiction with the column name and the block's JoinNode when they cannot.
 * satisfiable folds one column's criteria into an allowed set from EQUAL/IN, an excluded list from
 * NOT_EQUAL, the tightest lower and upper bounds, and flags for IS, IS NOT and any comparison. It
 * then tests the null flags against comparisons, the bounds against each other, and the allowed
 * values against the bounds and exclusions.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Finds criteria that no row can meet: a column equal to two values, outside its own range, NULL and compared.
 */
class ContradictionChecker {

    /**
     * The criteria of a query block can never all hold: the block has no rows.
     */
    static class Contradiction extends Exception {
        private final JoinNode node;

        Contradiction(String column, JoinNode node) {
            super("The criteria on '" + column + "' contradict each other.");
            this.node = node;
        }

        /**
         * The query block that has no rows.
         */
        JoinNode getNode() {
            return node;
        }
    }

    void check(CriteriaSet criteria) throws Contradiction {
        // Columns are visited in the map's iteration order; the first unsatisfiable one ends the
        // check with an exception.
        for (Map.Entry<String, List<CriteriaSet.Criterion>> e : criteria.getCriteria().entrySet()) {
            if (!satisfiable(e.getValue())) {
                throw new Contradiction(e.getKey(), criteria.getNode());
            }
        }
    }

    private static boolean satisfiable(List<CriteriaSet.Criterion> criteria) {
        List<TypedValue> allowed = null;
        List<TypedValue> excluded = new ArrayList<TypedValue>();
        TypedValue low = null, high = null;
        boolean lowOpen = false, highOpen = false, isNull = false, compared = false, notNull = false;
        for (CriteriaSet.Criterion c : criteria) {
            // Each criterion needs at least one value; the first is the operand of the
            // single-value operators.
            TypedValue v = c.values.get(0);
            switch (c.operator) {
                case IS:
                    isNull = true;
                    continue;
                case IS_NOT:
                    notNull = true;
                    continue;
                case EQUAL:
                case IN:
                    compared = true;
                    List<TypedValue> values = new ArrayList<TypedValue>();
                    for (TypedValue x : c.values) {
                        // Repeated EQUAL/IN criteria intersect: IN (1,2,3) then = 2 leaves [2],
                        // while = 1 then = 2 leaves an empty set, which later fails. Null values
                        // are dropped because they never match.
                        if (!x.isNull() && (allowed == null || contains(allowed, x))) {
                            values.add(x);
                        }
                    }
                    allowed = values;
                    continue;
                case NOT_EQUAL:
                    compared = true;
                    if (!v.isNull()) {
                        excluded.add(v);
                    }
                    continue;
                case BIGGER:
                case BIGGER_EQUAL:
                    compared = true;
                    // A bound compared with NULL can never hold, so the column is unsatisfiable at
                    // once.
                    if (v.isNull()) {
                        return false;
                    }
                    // Keeps the tighter lower bound, which is a larger value, or the same value
                    // with a strict '>': x >= 5 then x > 5 gives low 5 open, and a later x > 3 is
                    // ignored.
                    int lc = low == null ? 1 : v.compareTo(low);
                    if (lc > 0 || (lc == 0 && c.operator == ComparisonOperator.BIGGER)) {
                        low = v;
                        lowOpen = c.operator == ComparisonOperator.BIGGER;
                    }
                    continue;
                case SMALLER:
                case SMALLER_EQUAL:
                    compared = true;
                    if (v.isNull()) {
                        return false;
                    }
                    // Mirror of the lower bound: a smaller value, or the same value with a strict
                    // '<', replaces the upper bound.
                    int hc = high == null ? -1 : v.compareTo(high);
                    if (hc < 0 || (hc == 0 && c.operator == ComparisonOperator.SMALLER)) {
                        high = v;
                        highOpen = c.operator == ComparisonOperator.SMALLER;
                    }
                    continue;
                default:
                    // Other operators, such as LIKE, only mark the column as compared.
                    compared = true;
            }
        }
        // IS contradicts any comparison, which is never true on NULL, and it contradicts IS NOT.
        if (isNull && (compared || notNull)) {
            return false;
        }
        if (low != null && high != null) {
            int c = low.compareTo(high);
            // x > 5 with x <= 5 meets at 5 with an open end and fails, while x >= 5 with x <= 5
            // still allows 5.
            if (c > 0 || (c == 0 && (lowOpen || highOpen))) {
                return false;
            }
        }
        // Without an equality set, bounds and exclusions alone are taken as satisfiable.
        if (allowed == null) {
            return true;
        }
        for (TypedValue v : allowed) {
            // A closed lower bound accepts compareTo >= 0 (greater than -1) and an open one needs
            // > 0, so allowed [5] with x > 5 is out of range.
            boolean inRange = (low == null || v.compareTo(low) > (lowOpen ? 0 : -1))
                    && (high == null || v.compareTo(high) < (highOpen ? 0 : 1));
            if (inRange && !contains(excluded, v)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(List<TypedValue> values, TypedValue v) {
        for (TypedValue x : values) {
            if (x.compareTo(v) == 0) {
                return true;
            }
        }
        return false;
    }
}

package DrariLio;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Puts the criteria of a query block in the order of their SQL text (case-sensitive or not) and drops the ones
 * written twice.
 */
class CriteriaSorter {

    private final boolean caseSensitive;

    CriteriaSorter(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    void sort(NodeAdapter node) {
        List<ExprValue> criteria = node.getCriteria();
        Comparator<String> order = caseSensitive ? Comparator.<String>naturalOrder()
                : String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.<String>naturalOrder());
        List<ExprValue> sorted = new ArrayList<ExprValue>(criteria);
        sorted.sort((a, b) -> order.compare(a.toString(), b.toString()));
        List<ExprValue> kept = new ArrayList<ExprValue>();
        for (ExprValue c : sorted) {
            if (kept.isEmpty() || !kept.get(kept.size() - 1).toString().equals(c.toString())) {
                kept.add(c);
            }
        }
        if (!kept.equals(criteria)) {
            node.setCriteria(kept);
        }
    }
}

/*
 * Collects the window functions of a select block and fills in their values for a block's rows.
 * compute stores each row's result on that row's EvalContext through setComputed, and
 * WindowFunctionExpr.evaluate reads it back, so compute must run before the rows are evaluated.
 * Rows are grouped by partition keys, sorted, and keyed by their ORDER BY values; peers (rows with
 * equal keys) drive both the ranks and the aggregate frames.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Computes the functions with an OVER window for the rows of a block: the rows are split by PARTITION BY, put in
 * the window's ORDER BY order, and each row gets its value. ROW_NUMBER, RANK, DENSE_RANK, NTILE, LAG and LEAD
 * (through HistoryWindow), and the aggregates: over the whole partition, or with ORDER BY up to the current row
 * and the rows that sort the same.
 */
class WindowEvaluator {

    /**
     * The window functions in the given trees, outside subqueries.
     */
    static List<WindowFunctionExpr> find(List<? extends ExprNode> nodes, List<WindowFunctionExpr> found) {
        for (ExprNode node : nodes) {
            if (node instanceof WindowFunctionExpr) {
                found.add((WindowFunctionExpr) node);
            }
            // Subqueries are not entered, so their window functions stay with the inner query; a
            // window function's own children are still walked.
            if (!(node instanceof SubqueryExpr) && node.getChildren() != null) {
                find(node.getChildren(), found);
            }
        }
        return found;
    }

    static void compute(WindowFunctionExpr window, List<EvalContext> rows) throws Exception {
        SortList partition = null;
        SortList order = null;
        List<ResolvedExpr> args = new ArrayList<ResolvedExpr>();
        for (ResolvedExpr child : window.<ResolvedExpr>getChildren()) {
            // A grouped SortList is the PARTITION BY and any other SortList is the ORDER BY; every
            // other child is an argument, kept in order.
            if (child instanceof SortList && child.isGrouped()) {
                partition = (SortList) child;
            } else if (child instanceof SortList) {
                order = (SortList) child;
            } else {
                args.add(child);
            }
        }
        // The LinkedHashMap keeps partitions in the order of their first rows. With no PARTITION
        // BY, every key is the empty list, so all rows form one partition.
        LinkedHashMap<List<String>, List<EvalContext>> partitions = new LinkedHashMap<List<String>, List<EvalContext>>();
        for (EvalContext row : rows) {
            partitions.computeIfAbsent(key(partition == null ? null : partition.<ResolvedExpr>getChildren(), row),
                    k -> new ArrayList<EvalContext>()).add(row);
        }
        String name = window.getName().toUpperCase();
        for (List<EvalContext> part : partitions.values()) {
            List<EvalContext> sorted = order == null ? part : SqlEngine.sort(part, order);
            List<List<String>> keys = new ArrayList<List<String>>();
            for (EvalContext row : sorted) {
                keys.add(key(order == null ? null : order.getSortKeys(), row));
            }
            switch (name) {
                case Keywords.ROW_NUMBER:
                case Keywords.RANK:
                case Keywords.DENSE_RANK:
                    // Keys A, A, B give ROW_NUMBER 1, 2, 3, RANK 1, 1, 3 and DENSE_RANK 1, 1, 2.
                    // Without ORDER BY all keys are equal, so every row ranks 1.
                    long rank = 0, dense = 0;
                    for (int i = 0; i < sorted.size(); i++) {
                        boolean peer = i > 0 && keys.get(i).equals(keys.get(i - 1));
                        rank = peer ? rank : i + 1;
                        dense = peer ? dense : dense + 1;
                        long v = name.equals(Keywords.ROW_NUMBER) ? i + 1 : name.equals(Keywords.RANK) ? rank : dense;
                        sorted.get(i).setComputed(window, TypedValue.ofNumber(v));
                    }
                    break;
                case Keywords.NTILE:
                    // The tile count is evaluated against the first sorted row, with 1 as its
                    // fallback.
                    int tiles = args.get(0).evaluate(sorted.get(0)).intOr(1);
                    for (int i = 0; i < sorted.size(); i++) {
                        // the first (size % tiles) tiles hold one row more
                        int size = sorted.size() / tiles, big = sorted.size() % tiles;
                        // With 7 rows and 3 tiles, size is 2 and big is 1, which gives tiles 1, 1,
                        // 1, 2, 2, 3, 3. Math.max covers size 0 when there are fewer rows than
                        // tiles.
                        int tile = i < big * (size + 1) ? i / (size + 1) : big + (i - big * (size + 1)) / Math.max(size, 1);
                        sorted.get(i).setComputed(window, TypedValue.ofNumber(Long.valueOf(tile + 1)));
                    }
                    break;
                case Keywords.LAG:
                case Keywords.LEAD:
                    int offset = args.size() > 1 ? args.get(1).evaluate(sorted.get(0)).intOr(1) : 1;
                    TypedValue dflt = args.size() > 2 ? args.get(2).evaluate(sorted.get(0)) : TypedValue.nullValue();
                    HistoryWindow history = new HistoryWindow(dflt);
                    List<EvalContext> walk = new ArrayList<EvalContext>(sorted);
                    // Walking LEAD's rows in reverse turns looking back into looking ahead.
                    if (name.equals(Keywords.LEAD)) {
                        Collections.reverse(walk);
                    }
                    for (EvalContext row : walk) {
                        history.lookBack(args.get(0).evaluate(row), offset, history.getDefaultValue());
                        row.setComputed(window, (TypedValue) history.getValue());
                    }
                    break;
                default:
                    AggregateFunction aggregate = name.equals(Keywords.SUM) ? new SumFunction(window.getCall(), args)
                            : new AggregateFunction(window.getCall(), name, args);
                    for (int i = 0; i < sorted.size(); i++) {
                        // With ORDER BY, the frame runs from the first row through the current
                        // row's last peer: keys A, A, B give frames of 2, 2 and 3 rows. Without
                        // ORDER BY, the frame is the whole partition.
                        int end = i + 1;
                        while (order != null && end < sorted.size() && keys.get(end).equals(keys.get(i))) {
                            end++;
                        }
                        List<EvalContext> frame = order == null ? sorted : sorted.subList(0, end);
                        EvalContext row = sorted.get(i);
                        // The aggregate sees the current row and its outer context, with the frame
                        // as the rows it aggregates.
                        row.setComputed(window, aggregate.compute(new EvalContext(row.getRow(), row.getOuter(), frame)));
                    }
                    break;
            }
        }
    }

    private static List<String> key(List<ResolvedExpr> exprs, EvalContext row) throws Exception {
        List<String> key = new ArrayList<String>();
        for (ResolvedExpr e : exprs == null ? Collections.<ResolvedExpr>emptyList() : exprs) {
            TypedValue v = e.evaluate(row);
            // Values are compared by their string keys, and nulls are kept as null so that they
            // are equal to each other.
            key.add(v.isNull() ? null : AggregateFunction.key(v));
        }
        return key;
    }
}

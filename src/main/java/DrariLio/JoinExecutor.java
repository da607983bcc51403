/*
 * Builds the joined rows of one query block by folding from left to right. execute starts from the
 * first source's rows and joins each later source onto the accumulated result, using the join
 * reference stored on the source before it. For each join, keys pulls column pairs from the AND-ed
 * equalities of the ON condition; hash or merge then finds candidate pairs and hands them to a
 * Matcher, which evaluates the whole condition on the combined row and collects matches plus the
 * unmatched rows the join kind keeps. CROSS APPLY skips keys and calls a table function for each
 * left row. Rows are arrays laid out by source offsets, so combining a pair copies the right
 * source's slice into a clone of the left row.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Joins the sources of a query block in the engine, in FROM order: inner, left, right, full outer and cross joins.
 * The equalities of an ON condition (their equivalence classes) give the keys the rows are matched on: by hashing
 * the right side (BLOCK_NESTED_WITH_HASHING), or by merging both sides sorted on the keys (EQUAL_SETS_MERGE, for
 * a MergeJoinPlan); without keys every pair is tried. The whole ON condition decides each match.
 */
class JoinExecutor {

    /**
     * One strategy used for every join, or null to follow each source's plan.
     */
    private final JoinStrategy strategy;
    /**
     * A list the caller reads: execute adds its failure here instead of throwing it.
     */
    private final List<Exception> errors;

    /**
     * With a null strategy, each join takes the one its source's plan asks for.
     */
    public JoinExecutor(JoinStrategy strategy, List<Exception> errors) {
        this.strategy = strategy;
        this.errors = errors;
    }

    public void execute(JoinNode block, JoinContext context, JoinVisitor parent) {
        try {
            List<ColumnRef> sources = context.getSources();
            List<TypedValue[]> rows = context.getRows(0);
            // The join of source i is read from the JoinRef of source i-1: with sources a, b and
            // c, the first step uses a's JoinRef and the second uses b's.
            for (int i = 1; i < sources.size(); i++) {
                rows = join(context, rows, i, sources.get(i - 1).getJoinRef());
            }
            // Set only when every join succeeds; on a failure the exception goes to errors and the
            // previous result is left unchanged.
            context.setResult(rows);
        } catch (Exception e) {
            errors.add(e);
        }
    }

    private List<TypedValue[]> join(JoinContext context, List<TypedValue[]> left, int index, JoinRef link)
            throws Exception {
        // A missing link is treated as CROSS; getCondition returns null for it, so every pair
        // matches.
        JoinKind kind = link == null ? JoinKind.CROSS : link.getKind();
        ResolvedExpr on = context.getCondition(link);
        if (kind == JoinKind.APPLY) {
            return apply(context, left, index, findFunction(on));
        }
        List<TypedValue[]> right = context.getRows(index);
        // Without an ON condition there are no keys, and hash then tries every left row against
        // every right row.
        int[][] keys = on == null ? new int[0][] : keys(on, context, index);
        JoinStrategy s = strategy != null ? strategy
                : context.getPlan(context.getSources().get(index)) instanceof MergeJoinPlan
                        ? JoinStrategy.EQUAL_SETS_MERGE : JoinStrategy.BLOCK_NESTED_WITH_HASHING;
        Matcher m = new Matcher(context, index, kind, on);
        // Merge needs at least one key; a merge plan without keys falls back to hash's search.
        if (s == JoinStrategy.EQUAL_SETS_MERGE && keys.length > 0) {
            merge(m, left, right, keys);
        } else {
            hash(m, left, right, keys);
        }
        return m.out;
    }

    /**
     * CROSS APPLY: each row joined with each row the table function gives for it; a row it gives none for is left
     * out.
     */
    private static List<TypedValue[]> apply(JoinContext context, List<TypedValue[]> left, int index,
            TableFunction function) throws Exception {
        // The function fills columns offset through offset+width-1 of the joined row; all other
        // columns come from the left row.
        int offset = context.getOffset(index);
        int width = context.getWidth(index);
        List<TypedValue[]> out = new ArrayList<TypedValue[]>();
        for (TypedValue[] l : left) {
            // Arguments are evaluated against the current left row, together with the outer
            // query's row, so they can refer to columns of earlier sources.
            EvalContext row = new EvalContext(l, context.getOuter());
            ValueExpr[] values = new ValueExpr[function.size()];
            for (int a = 0; a < values.length; a++) {
                TypedValue v = ((ResolvedExpr) function.get(a)).evaluate(row);
                values[a] = new ResultValue(v.getValue(), v.getSqlType(), null);
            }
            RowSnapshot snapshot = new RowSnapshot(values);
            // The argument snapshot becomes the function's current row before the request is
            // opened on it, so each left row gets its own call.
            function.setCurrentRow(snapshot);
            Request request = function.openRequest(new RowLookahead(snapshot));
            try {
                while (request.next()) {
                    // The left row is cloned for each output row because the same left row feeds
                    // every row the function returns.
                    TypedValue[] joined = l.clone();
                    for (int k = 0; k < width; k++) {
                        joined[offset + k] = function.readValue(request, k).evaluate(row);
                    }
                    out.add(joined);
                }
            } finally {
                // Closed in finally, so it is released even when evaluating a column fails partway
                // through.
                request.close();
            }
        }
        return out;
    }

    /**
     * The table function in the condition of a CROSS APPLY.
     */
    static TableFunction findFunction(ExprNode node) {
        // Searches depth-first in child order; the first table function found wins, and the result
        // is null when the tree holds none.
        if (node instanceof TableFunction) {
            return (TableFunction) node;
        }
        for (Object child : node.getChildren() == null ? new ArrayList<Object>() : node.getChildren()) {
            TableFunction f = findFunction((ExprNode) child);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * The key pairs {left column, right column} of the join of source index with the sources before it: the
     * equalities of the ON condition between a column of that source and a column of an earlier one.
     */
    private static int[][] keys(ResolvedExpr on, JoinContext context, int index) {
        // Equalities are merged into classes, so transitive pairs count: with ON t1.a = t2.b AND
        // t2.b = t3.c, joining t3 (index 2) finds the class {t1.a, t2.b, t3.c} and keys t3.c
        // against t1.a.
        EquivalenceClassList classes = new EquivalenceClassList();
        collectEqualities(on, classes);
        // Singleton classes are dropped, leaving only columns tied to some other column.
        classes.removeSingletons();
        ColumnRef source = context.getSources().get(index);
        List<int[]> keys = new ArrayList<int[]>();
        List<ColumnUse> uses = classes.lookupUses(source);
        for (ColumnUse use : uses == null ? new ArrayList<ColumnUse>() : uses) {
            // Earlier sources are tried in FROM order, and the first one with a column in the
            // class gives the key, one key per use of this source.
            for (int i = 0; i < index; i++) {
                ColumnUse alt = classes.findAlternative(use, context.getSources().get(i));
                if (alt != null) {
                    // Stored as {left index, right index}. Both are positions in the full joined
                    // row, so key() reads side 0 from left rows and side 1 from right rows that
                    // share the same layout.
                    keys.add(new int[] { ((ColumnExpr) alt).getIndex(), ((ColumnExpr) use).getIndex() });
                    break;
                }
            }
        }
        return keys.toArray(new int[0][]);
    }

    private static void collectEqualities(ExprNode node, EquivalenceClassList classes) {
        // Only conjunctions are searched; an equality under OR or any other node yields no key,
        // since it need not hold for a match.
        if (node instanceof AndOrExpr && ((AndOrExpr) node).getOperator() == LogicalOperator.And) {
            for (Object child : node.getChildren()) {
                collectEqualities((ExprNode) child, classes);
            }
        } else if (node instanceof CompareExpr && ((CompareExpr) node).getOperator() == ComparisonOperator.EQUAL) {
            List<ExprNode> sides = node.getChildren();
            // Both sides must be plain columns of different tables; t.a = t.b within one table
            // says nothing about how two sources pair.
            if (isColumn(sides.get(0)) && isColumn(sides.get(1))
                    && ((ColumnExpr) sides.get(0)).getTable() != ((ColumnExpr) sides.get(1)).getTable()) {
                classes.union(new EqualityConstraint((ColumnExpr) sides.get(0)),
                        new EqualityConstraint((ColumnExpr) sides.get(1)));
            }
        }
    }

    private static boolean isColumn(ExprNode node) {
        // Function columns, unresolved indexes (below 0) and columns without a table cannot key a
        // row.
        return node instanceof ColumnExpr && !((ColumnExpr) node).isFunction() && ((ColumnExpr) node).getIndex() >= 0
                && ((ColumnExpr) node).getTable() != null;
    }

    private static List<String> key(TypedValue[] row, int[][] keys, int side) {
        List<String> key = new ArrayList<String>();
        for (int[] k : keys) {
            TypedValue v = row[k[side]];
            // A null or SQL NULL key value means the row cannot meet any row by key, since NULL =
            // NULL is not true; hash leaves such right rows out of its index, and sortedByKey
            // reports them as unmatched.
            if (v == null || v.isNull()) {
                return null;
            }
            // text that reads as a number meets the number (as compareTo has them equal); the ON condition decides
            Number n = v.getType() == DataType.STRING ? v.asNumber() : null;
            // Example: the text '5' and the number 5 get the same key, while 'abc' keeps its own
            // text key.
            key.add(AggregateFunction.key(n != null ? TypedValue.ofNumber(n) : v));
        }
        return key;
    }

    private void hash(Matcher m, List<TypedValue[]> left, List<TypedValue[]> right, int[][] keys) throws Exception {
        // The whole list of strings is the map key, so a composite key matches only when every
        // part does.
        HashMap<List<String>, List<Integer>> index = new HashMap<List<String>, List<Integer>>();
        for (int r = 0; r < right.size(); r++) {
            List<String> key = key(right.get(r), keys, 1);
            if (key != null) {
                index.computeIfAbsent(key, k -> new ArrayList<Integer>()).add(r);
            }
        }
        // Used as the candidate list when there are no keys, which makes the search a plain nested
        // loop.
        List<Integer> all = new ArrayList<Integer>();
        for (int r = 0; r < right.size(); r++) {
            all.add(r);
        }
        // Marks right rows that any left row matched; after all left rows are done, the unmarked
        // ones go to unmatchedRight, so for RIGHT and FULL joins they come after all matched rows.
        boolean[] matched = new boolean[right.size()];
        for (TypedValue[] l : left) {
            List<String> key = keys.length == 0 ? null : key(l, keys, 0);
            // A left row with a null key, or with a key no right row has, gets no candidates and
            // goes straight to unmatchedLeft.
            List<Integer> candidates = keys.length == 0 ? all : key == null ? null : index.get(key);
            boolean found = false;
            for (int candidate : candidates == null ? new ArrayList<Integer>() : candidates) {
                // Each candidate is still checked against the whole ON condition, since equal keys
                // do not prove the other terms, nor a match between text and a number.
                if (m.match(l, right.get(candidate))) {
                    found = true;
                    matched[candidate] = true;
                }
            }
            if (!found) {
                m.unmatchedLeft(l);
            }
        }
        for (int r = 0; r < right.size(); r++) {
            if (!matched[r]) {
                m.unmatchedRight(right.get(r));
            }
        }
    }

    private void merge(Matcher m, List<TypedValue[]> left, List<TypedValue[]> right, int[][] keys) throws Exception {
        // Both sides become index arrays sorted by key; sortedByKey has already reported rows
        // without a key as unmatched.
        Integer[] l = sortedByKey(left, keys, 0, m);
        Integer[] r = sortedByKey(right, keys, 1, m);
        int i = 0, j = 0;
        while (i < l.length || j < r.length) {
            // Once one side runs out, the rest of the other side is unmatched: c is 1 when left is
            // used up and -1 when right is.
            int c = i >= l.length ? 1 : j >= r.length ? -1 : compare(left.get(l[i]), right.get(r[j]), keys, 0, 1);
            if (c < 0) {
                m.unmatchedLeft(left.get(l[i++]));
            } else if (c > 0) {
                m.unmatchedRight(right.get(r[j++]));
            } else {
                // the sets of rows with equal keys on each side
                int i2 = i, j2 = j;
                // Example: left keys 1, 2, 2 and right keys 2, 3. Left 1 is unmatched, the two
                // left 2s meet the right 2 pair by pair, and then right 3 is unmatched.
                while (i2 < l.length && compare(left.get(l[i]), left.get(l[i2]), keys, 0, 0) == 0) {
                    i2++;
                }
                while (j2 < r.length && compare(right.get(r[j]), right.get(r[j2]), keys, 1, 1) == 0) {
                    j2++;
                }
                // matched covers only this group's right rows, j through j2-1, so b - j indexes
                // into it.
                boolean[] matched = new boolean[j2 - j];
                for (int a = i; a < i2; a++) {
                    boolean found = false;
                    for (int b = j; b < j2; b++) {
                        if (m.match(left.get(l[a]), right.get(r[b]))) {
                            found = true;
                            matched[b - j] = true;
                        }
                    }
                    if (!found) {
                        m.unmatchedLeft(left.get(l[a]));
                    }
                }
                for (int b = j; b < j2; b++) {
                    if (!matched[b - j]) {
                        m.unmatchedRight(right.get(r[b]));
                    }
                }
                // Both sides move past their whole group, so each row is handled once.
                i = i2;
                j = j2;
            }
        }
    }

    // the rows with a key, sorted on it; those without one cannot match
    private static Integer[] sortedByKey(List<TypedValue[]> rows, int[][] keys, int side, Matcher m) {
        List<Integer> keyed = new ArrayList<Integer>();
        for (int i = 0; i < rows.size(); i++) {
            if (key(rows.get(i), keys, side) != null) {
                keyed.add(i);
            } else if (side == 0) {
                m.unmatchedLeft(rows.get(i));
            } else {
                m.unmatchedRight(rows.get(i));
            }
        }
        Integer[] sorted = keyed.toArray(new Integer[0]);
        // Sorted with the same compare that merge uses to detect groups, so rows with equal keys
        // end up next to each other.
        Arrays.sort(sorted, (Comparator<Integer>) (a, b) -> compare(rows.get(a), rows.get(b), keys, side, side));
        return sorted;
    }

    // text that reads as a number sorts and meets as the number (as the hash join keys it), before other values
    private static int compare(TypedValue[] a, TypedValue[] b, int[][] keys, int sideA, int sideB) {
        for (int[] k : keys) {
            Number x = number(a[k[sideA]]), y = number(b[k[sideB]]);
            // With a number on one side only, that side is smaller. Example: '10' against 9
            // compares as 10 > 9, and 5 sorts before 'abc'.
            int c = x != null && y != null ? TypedValue.ofNumber(x).compareTo(TypedValue.ofNumber(y))
                    : x != null ? -1 : y != null ? 1 : a[k[sideA]].compareTo(b[k[sideB]]);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static Number number(TypedValue v) {
        // Only NUMBER and STRING values are read with asNumber; values of any other type never
        // count as numbers.
        return v.getType() == DataType.NUMBER || v.getType() == DataType.STRING ? v.asNumber() : null;
    }

    /**
     * Builds the joined rows of one join: the matched pairs, and the unmatched rows its kind keeps.
     */
    private static class Matcher {
        private final JoinContext context;
        private final int offset;
        private final int width;
        private final JoinKind kind;
        private final ResolvedExpr on;
        /**
         * This join's output in the order rows are added; matched and unmatched rows interleave as
         * hash or merge reaches them.
         */
        final List<TypedValue[]> out = new ArrayList<TypedValue[]>();

        Matcher(JoinContext context, int index, JoinKind kind, ResolvedExpr on) {
            this.context = context;
            this.offset = context.getOffset(index);
            this.width = context.getWidth(index);
            this.kind = kind;
            this.on = on;
        }

        boolean match(TypedValue[] left, TypedValue[] right) throws Exception {
            // The left row is cloned because it may pair with several right rows; the right
            // source's columns are then copied into their slot.
            TypedValue[] row = left.clone();
            System.arraycopy(right, offset, row, offset, width);
            // A null ON, as in a cross join, keeps every pair.
            if (on != null) {
                TypedValue v = on.evaluate(new EvalContext(row, context.getOuter()));
                // NULL or false rejects the pair, so an unknown comparison is not a match.
                if (v.isNull() || !v.isTrue()) {
                    return false;
                }
            }
            out.add(row);
            return true;
        }

        void unmatchedLeft(TypedValue[] left) {
            // Kept as it is for LEFT and FULL, with the right source's columns not copied in;
            // inner, cross and right joins drop it.
            if (kind == JoinKind.LEFT || kind == JoinKind.FULL) {
                out.add(left);
            }
        }

        void unmatchedRight(TypedValue[] right) {
            // For RIGHT and FULL the right row itself is added, not a copy, with whatever values
            // it holds in the earlier sources' slots.
            if (kind == JoinKind.RIGHT || kind == JoinKind.FULL) {
                out.add(right);
            }
        }
    }
}

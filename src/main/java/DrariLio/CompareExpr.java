/*
 * Evaluates a comparison of its two children with three-valued logic. IS and IS NOT only test the
 * left value for null. IN and NOT IN look for the left value in a subquery's list, a value list or
 * a single value. DISTINCT FROM and NOT DISTINCT FROM treat two nulls as equal. Every other
 * operator returns NULL when either side is null, and otherwise compares the values with
 * TypedValue.compareTo or matches a LIKE pattern. setLeft and setRight put the children at index 0
 * and 1. The last compiled LIKE pattern is cached on the instance.
 */
package DrariLio;

import java.util.regex.Pattern;

/**
 * A comparison of two resolved values; its result is TRUE, FALSE or NULL (unknown).
 */
class CompareExpr extends ResolvedExpr {

    private final ComparisonOperator operator;
    private final JoinRef joinRef;
    private final boolean onClause;
    /**
     * Cache of the last LIKE pattern; like recompiles the regular expression only when the pattern
     * text differs from likeText.
     */
    private Pattern likePattern;
    private String likeText;

    public CompareExpr(ComparisonCondition condition, ExprNode parent, JoinRef joinRef, boolean onClause) {
        super(condition, parent);
        this.operator = condition.getOperator();
        this.joinRef = joinRef;
        this.onClause = onClause;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    public JoinRef getJoinRef() {
        return joinRef;
    }

    public boolean isOnClause() {
        return onClause;
    }

    public void setLeft(ResolvedExpr left) {
        setSide(0, left);
    }

    public void setRight(ResolvedExpr right) {
        setSide(1, right);
    }

    /**
     * Pads children with nulls so the right side can be set before the left; setRight on an empty
     * list adds two nulls, then fills index 1. The child is also re-parented to this comparison.
     */
    private void setSide(int i, ResolvedExpr expr) {
        while (children.size() <= i) {
            children.add(null);
        }
        children.set(i, expr);
        expr.setParent(this);
    }

    /**
     * Whether a subquery on either side must give a single value, as it must for every operator but IN.
     */
    public boolean isNested() {
        return operator != ComparisonOperator.IN && operator != ComparisonOperator.NOT_IN;
    }

    @Override
    public TypedValue evaluate(EvalContext context) throws Exception {
        // The left side is evaluated first; for IS, IS NOT, IN and NOT IN the right child is never
        // evaluated through evaluateChild.
        TypedValue left = evaluateChild(0, context);
        switch (operator) {
            case IS:
                return TypedValue.of(left.isNull());
            case IS_NOT:
                return TypedValue.of(!left.isNull());
            case IN:
            case NOT_IN:
                return in(left, context, operator == ComparisonOperator.IN);
            default:
                break;
        }
        TypedValue right = evaluateChild(1, context);
        if (operator == ComparisonOperator.DISTINCT_FROM || operator == ComparisonOperator.NOT_DISTINCT_FROM) {
            // Two nulls count as the same and one null as different, so the result is never NULL:
            // NULL vs NULL gives same = true, NULL vs 5 gives same = false, and DISTINCT_FROM
            // returns the negation.
            boolean same = left.isNull() || right.isNull() ? left.isNull() && right.isNull() : left.compareTo(right) == 0;
            return TypedValue.of(same == (operator == ComparisonOperator.NOT_DISTINCT_FROM));
        }
        // From here on a null operand makes the result unknown, so 5 = NULL gives NULL, not FALSE.
        if (left.isNull() || right.isNull()) {
            return TypedValue.nullValue();
        }
        switch (operator) {
            case LIKE:
                return TypedValue.of(like(left.asString(""), right.asString("")));
            case NOT_LIKE:
                return TypedValue.of(!like(left.asString(""), right.asString("")));
            default:
                break;
        }
        // Only the sign of compareTo is used; 3 compared to 7 is negative, so SMALLER and
        // SMALLER_EQUAL give TRUE.
        int c = left.compareTo(right);
        switch (operator) {
            case EQUAL: return TypedValue.of(c == 0);
            case NOT_EQUAL: return TypedValue.of(c != 0);
            case BIGGER: return TypedValue.of(c > 0);
            case BIGGER_EQUAL: return TypedValue.of(c >= 0);
            case SMALLER: return TypedValue.of(c < 0);
            case SMALLER_EQUAL: return TypedValue.of(c <= 0);
            // FALSE, CUSTOM and any other operator without a case here fall back to the base
            // evaluation.
            default: return super.evaluate(context);
        }
    }

    private TypedValue in(TypedValue left, EvalContext context, boolean in) throws Exception {
        // A null left value gives NULL whatever the list holds, even when the list is empty.
        if (left.isNull()) {
            return TypedValue.nullValue();
        }
        // A subquery yields its list of values, an ArrayResult yields one value per child, and any
        // other expression is the only candidate.
        ResolvedExpr right = children.get(1);
        boolean unknown = false;
        java.util.List<TypedValue> values = new java.util.ArrayList<TypedValue>();
        if (right instanceof SubqueryExpr) {
            values = ((SubqueryExpr) right).evaluateList(context);
        } else {
            for (Object item : right instanceof ArrayResult ? right.getChildren() : java.util.Collections.singletonList(right)) {
                values.add(((ResolvedExpr) item).evaluate(context));
            }
        }
        // A match returns at once (TRUE for IN, FALSE for NOT IN); nulls without a match make the
        // result NULL, so 3 IN (1, NULL) is NULL and 3 NOT IN (1, 2) is TRUE.
        for (TypedValue v : values) {
            if (v.isNull()) {
                unknown = true;
            } else if (left.compareTo(v) == 0) {
                return TypedValue.of(in);
            }
        }
        return unknown ? TypedValue.nullValue() : TypedValue.of(!in);
    }

    private boolean like(String text, String pattern) {
        if (!pattern.equals(likeText)) {
            StringBuilder re = new StringBuilder();
            for (int i = 0; i < pattern.length(); i++) {
                char c = pattern.charAt(i);
                // '%' becomes a run of any length, including none, and '_' becomes exactly one
                // character.
                if (c == '%') {
                    re.append(".*");
                } else if (c == '_') {
                    re.append('.');
                } else if (c == '[' && pattern.indexOf(']', i) > i) {
                    int end = pattern.indexOf(']', i);
                    String set = pattern.substring(i + 1, end).replace("\\", "\\\\");
                    re.append('[').append(set.startsWith("^") ? set : set.replace("^", "\\^")).append(']');
                    i = end;
                } else {
                    // Every other character is quoted, so regex metacharacters such as '.' match
                    // only themselves.
                    re.append(Pattern.quote(String.valueOf(c)));
                }
            }
            // DOTALL lets '%' and '_' match line breaks; matches() needs the whole text, so "abc"
            // matches "a%" but "xabc" does not.
            likePattern = Pattern.compile(re.toString(), Pattern.DOTALL);
            likeText = pattern;
        }
        return likePattern.matcher(text).matches();
    }
}

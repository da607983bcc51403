/*
 * Rewrites IN and NOT IN comparisons against a literal list so that repeated constant values are
 * dropped, keeping the first occurrence and the original order. InCondition and any non-comparison
 * condition go to the base rewriter, and other comparisons come back unchanged. dedupeInList
 * returns its own argument when nothing was removed, which lets rewrite keep the original
 * condition object.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.Hashtable;

public class InListDeduplicator extends ConditionRewriter
{
    public InListDeduplicator()
    {
    }

    @Override
    protected Condition rewrite(Condition condition) throws Exception
    {
        // InCondition is handed to the base rewriter before the ComparisonCondition check is made.
        if (condition instanceof InCondition) {
            return super.rewrite(condition);
        }
        if (condition instanceof ComparisonCondition) {
            ComparisonCondition comp = (ComparisonCondition) condition;
            ComparisonOperator op = comp.getOperator();
            if (((op == ComparisonOperator.IN) || (op == ComparisonOperator.NOT_IN)) && (comp.getRight() instanceof ArrayExpr)) {
                ArrayExpr list = (ArrayExpr) comp.getRight();
                ArrayExpr deduped = dedupeInList(list);
                // Identity check: an unchanged list means the original condition can be returned
                // without building a new one.
                if (deduped == list) {
                    return condition;
                }
                return new ComparisonCondition(comp.getLeft(), op, deduped);
            }
            return condition;
        } else {
            return super.rewrite(condition);
        }
    }

    private ArrayExpr dedupeInList(ArrayExpr list)
    {
        ExprValue[] values = list.getValues();
        // A null or one-element list cannot hold duplicates.
        if ((values == null) || (values.length <= 1)) {
            return list;
        }
        ArrayList unique = new ArrayList();
        // Used only as a set of keys already seen; each key is stored as its own value.
        Hashtable seen = new Hashtable();

        boolean modified = false;
        for (int i = 0; i < values.length; i++) {
            String key = keyOf(values[i]);
            // Values with a null key are always kept. For example, 1, a parameter, 1, a parameter
            // becomes 1, a parameter, a parameter.
            if ((key != null) && (seen.containsKey(key))) {
                modified = true;
            } else {
                if (key != null) {
                    seen.put(key, key);
                }
                unique.add(values[i]);
            }
        }
        // Returning the same object is the signal rewrite tests for.
        if (!modified) {
            return list;
        }
        ExprValue[] newValues = new ExprValue[unique.size()];
        for (int i = 0; i < unique.size(); i++) {
            newValues[i] = ((ExprValue) unique.get(i));
        }
        return new ArrayExpr(newValues);
    }

    // Only plain constant values get a key; anything else is never treated as a duplicate.
    private static String keyOf(ExprValue value)
    {
        if (!(value instanceof ValueLiteral)) {
            return null;
        }
        ValueLiteral literal = (ValueLiteral) value;
        if ((literal.isParameter()) || (literal.isExpression())) {
            return null;
        }
        TypedValue typed = literal.getValue();
        if (typed == null) {
            return null;
        }
        if (typed.isNull()) {
            return "NULL";
        }

        // The type is part of the key, so equal text under different types stays distinct, while
        // every null literal shares the single key "NULL".
        return typed.getType() + "|" + typed.asString("");
    }
}

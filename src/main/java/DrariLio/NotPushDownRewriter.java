/*
 * Rewrites a condition tree so that NOT operators sit as low as possible. pushNot walks AND/OR
 * nodes and hands the operand of each NOT to negate, which replaces the negated condition with an
 * equivalent one where it can. The two methods call each other, so a NOT produced by De Morgan
 * keeps moving down until it reaches a comparison, an IN or an EXISTS. Comparisons flip to their
 * complementary operator, double negations cancel, and IN, EXISTS and a few comparison operators
 * stay wrapped in a NOT.
 */
package DrariLio;

/**
 * Pushes NOT operators down through a condition tree.
 */
public class NotPushDownRewriter extends ConditionRewriter {
    @Override
    protected Condition rewrite(Condition condition) throws Exception {
        return pushNot(condition);
    }

    private static Condition pushNot(Condition condition) throws Exception {
        Condition result = condition;

        // Both sides are rewritten and a new node is built, so the input tree is left as it was;
        // sides that are plain values rather than conditions are kept as they are.
        if (condition instanceof AndOrCondition) {
            AndOrCondition andOrCondition = (AndOrCondition) condition;
            ExprValue first = andOrCondition.getLeft();
            ExprValue second = andOrCondition.getRight();

            if (first instanceof Condition) {
                first = pushNot((Condition) first);
            }

            if (second instanceof Condition) {
                second = pushNot((Condition) second);
            }

            result = new AndOrCondition(first, andOrCondition.getOperator(),
                    second);
        } else if (condition instanceof NotCondition) {
            ExprValue operand = ((NotCondition) condition).getOperand();

            // A NOT over a value that is not a condition is returned unchanged.
            if (operand instanceof Condition) {
                result = negate((Condition) operand);
            }
        }

        return result;
    }

    private static Condition negate(Condition condition)
            throws Exception {
        Condition result = condition;

        // IN and EXISTS conditions are not rewritten internally; the negation stays as a NOT
        // wrapper around them.
        if (condition instanceof InCondition) {
            result = new NotCondition(condition);
        } else if (condition instanceof ExistsCondition) {
            result = new NotCondition(condition);
        } else if (condition instanceof AndOrCondition) {
            AndOrCondition andOrCondition = (AndOrCondition) condition;
            ExprValue first = andOrCondition.getLeft();
            ExprValue second = andOrCondition.getRight();

            // De Morgan: swap AND and OR and negate both sides
            LogicalOperator op = LogicalOperator.And;
            if (andOrCondition.getOperator() == LogicalOperator.And) {
                op = LogicalOperator.Or;
            }

            // Running pushNot on the new node sends each new NOT through negate, so NOT (a = 1 AND
            // b > 2) becomes a <> 1 OR b <= 2.
            result = pushNot(new AndOrCondition(
                    new NotCondition(first), op, new NotCondition(
                            second)));
        } else if (condition instanceof NotCondition) {
            // Double negation: NOT NOT x becomes x with its own NOTs pushed down, and the operand
            // must be a Condition.
            ExprValue operand = ((NotCondition) condition).getOperand();
            result = pushNot((Condition) operand);
        } else if (condition instanceof ComparisonCondition) {
            ComparisonCondition comparison = (ComparisonCondition) condition;
            switch (comparison.getOperator()) {
                // Each operator maps to its complement with both operands kept, for example >=
                // becomes < and IS becomes IS NOT.
                case EQUAL:
                    result = new ComparisonCondition(comparison.getLeft(),
                            ComparisonOperator.NOT_EQUAL,
                            comparison.getRight());
                    break;
                case BIGGER_EQUAL:
                    result = new ComparisonCondition(comparison.getLeft(),
                            ComparisonOperator.SMALLER,
                            comparison.getRight());
                    break;
                case BIGGER:
                    result = new ComparisonCondition(comparison.getLeft(),
                            ComparisonOperator.SMALLER_EQUAL,
                            comparison.getRight());
                    break;
                case SMALLER_EQUAL:
                    result = new ComparisonCondition(comparison.getLeft(),
                            ComparisonOperator.BIGGER,
                            comparison.getRight());
                    break;
                case SMALLER:
                    result = new ComparisonCondition(comparison.getLeft(),
                            ComparisonOperator.BIGGER_EQUAL,
                            comparison.getRight());
                    break;
                case NOT_EQUAL:
                    result = new ComparisonCondition(comparison.getLeft(),
                            ComparisonOperator.EQUAL,
                            comparison.getRight());
                    break;
                case IS_NOT:
                    result = new ComparisonCondition(comparison.getLeft(),
                            ComparisonOperator.IS,
                            comparison.getRight());
                    break;
                case NOT_IN:
                    result = new ComparisonCondition(comparison.getLeft(),
                            ComparisonOperator.IN,
                            comparison.getRight());
                    break;
                case IN:
                    result = new ComparisonCondition(comparison.getLeft(),
                            ComparisonOperator.NOT_IN,
                            comparison.getRight());
                    break;
                case IS:
                    result = new ComparisonCondition(comparison.getLeft(),
                            ComparisonOperator.IS_NOT,
                            comparison.getRight());
                    break;
                case DISTINCT_FROM:
                    result = new ComparisonCondition(
                            comparison.getLeft(),
                            ComparisonOperator.NOT_DISTINCT_FROM,
                            comparison.getRight());
                    break;
                case NOT_DISTINCT_FROM:
                    result = new ComparisonCondition(
                            comparison.getLeft(),
                            ComparisonOperator.DISTINCT_FROM,
                            comparison.getRight());
                    break;
                // FALSE and LIKE have no complementary operator here, so they stay wrapped in a
                // NOT.
                case FALSE:
                case LIKE:
                    result = new NotCondition(comparison);
                    break;
                case CUSTOM:
                    // A custom operator supplies its own negated operator through
                    // getCustomNegation.
                    result = new ComparisonCondition(comparison.getLeft(),
                            comparison.getCustomNegation(),
                            comparison.getRight());
                    break;
                default:
                    // Any other operator keeps an explicit NOT.
                    result = new NotCondition(comparison);
                    break;
            }
        }

        return result;
    }
}

/*
 * Applies a list of rewrite rules after the base ConditionRewriter has run. rewriteExpression
 * offers each function-call node to the FunctionRule entries in list order and keeps the first
 * result that isRejected does not veto. rewrite applies at most one rule to the whole query, and
 * isRejected consults the optional QueryValidator.
 */
package DrariLio;

import java.util.List;

public final class FilterRewriter extends ConditionRewriter
{
    private final List<RewriteRule> rules;
    private QueryValidator validator;

    public FilterRewriter(List<RewriteRule> rules)
    {
        this.rules = rules;
    }

    public FilterRewriter(List<RewriteRule> rules, 
        QueryValidator validator)
    {
        this.rules = rules;
        this.validator = validator;
    }

    @Override
    protected ExprValue rewriteExpression(ExprValue node)
        throws Exception
    {
        node = super.rewriteExpression(node);

        if (node instanceof FunctionCall)
            for (RewriteRule rule : this.rules)
            {
                if (!(rule instanceof FunctionRule)) {
                    continue;
                }

                FunctionRule funRule = (FunctionRule)rule;

                // Each rule gets a fresh context carrying the inherited metadata, so nothing one
                // rule stores there reaches the next.
                RewriteContext context = new RewriteContext();
                context.metadata = this.metadata;
                ExprClause caller = (ExprClause)node;

                if (!funRule.matches(caller, context)) {
                    continue;
                }
                ExprValue newNode = funRule.apply(caller, context);
                if (isRejected(caller, newNode)) {
                    continue;
                }
                return newNode;
            }

        return node;
    }

    @Override
    protected ExprClause rewrite(ExprClause query)
        throws Exception
    {
        ExprClause newQuery = super.rewrite(query);
        for (RewriteRule rule : this.rules)
        {
            // Every path in this branch ends in continue or break, so a FunctionRule never reaches
            // the generic matches and apply below.
            if ((rule instanceof FunctionRule)) {
                FunctionRule funRule = (FunctionRule)rule;

                RewriteContext context = new RewriteContext();
                context.metadata = this.metadata;

                if (!funRule.matches(newQuery, context)) {
                    continue;
                }

                ExprValue newNode = funRule.apply(newQuery, context);
                // Results that are not clauses are skipped, because the rewritten query must
                // remain an ExprClause.
                if (!(newNode instanceof ExprClause))
                    continue;
                if (isRejected(newQuery, newNode)) {
                    continue;
                }
                newQuery = (ExprClause)newNode;
                break;
            }
            if (!rule.matches(newQuery)) {
                continue;
            }
            ExprValue newNode = rule.apply(newQuery);
            if (!(newNode instanceof ExprClause)) {
                continue;
            }
            if (isRejected(newQuery, newNode)) {
                continue;
            }
            newQuery = (ExprClause)newNode;
            break;
        }

        return newQuery;
    }

    /**
     * A rewrite is kept if the old node matches a built-in rule, if there is no validator, or if
     * the new node is not a function call. Only otherwise does the validator's verdict decide.
     */
    private boolean isRejected(ExprClause oldNode, ExprValue newNode)
        throws Exception
    {
        if (matchesBuiltinRule(oldNode)) {
            return false;
        }

        if ((this.validator == null) || (!(newNode instanceof FunctionCall)))
        {
            return false;
        }

        DomainValidationResult result = this.validator.validate((FunctionCall)newNode, false);

        return !result.isValid();
    }

    private boolean matchesBuiltinRule(ExprClause query)
    {
        for (RewriteRule rule : BuiltinRules.RULES)
            if (rule.matches(query)) {
                return true;
            }

        return false;
    }
}

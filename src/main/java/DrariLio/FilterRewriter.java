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
    protected SqlNode rewriteExpression(SqlNode node)
        throws Exception
    {
        node = super.rewriteExpression(node);

        if (node instanceof SelectNode)
            for (RewriteRule rule : this.rules)
            {
                if (!(rule instanceof FunctionRule)) {
                    continue;
                }

                FunctionRule funRule = (FunctionRule)rule;

                RewriteContext context = new RewriteContext();
                context.metadata = this.metadata;
                QueryNode caller = (QueryNode)node;

                if (!funRule.matches(caller, context)) {
                    continue;
                }
                SqlNode newNode = funRule.apply(caller, context);
                if (isRedundant(caller, newNode)) {
                    continue;
                }
                return newNode;
            }

        return node;
    }

    @Override
    protected QueryNode rewriteQuery(QueryNode query)
        throws Exception
    {
        QueryNode newQuery = super.rewriteQuery(query);
        for (RewriteRule rule : this.rules)
        {
            if ((rule instanceof FunctionRule)) {
                FunctionRule funRule = (FunctionRule)rule;

                RewriteContext context = new RewriteContext();
                context.metadata = this.metadata;

                if (!funRule.matches(newQuery, context)) {
                    continue;
                }

                SqlNode newNode = funRule.apply(newQuery, context);
                if (!(newNode instanceof QueryNode))
                    continue;
                if (isRedundant(newQuery, newNode)) {
                    continue;
                }
                newQuery = (QueryNode)newNode;
                break;
            }
            if (!rule.matches(newQuery)) {
                continue;
            }
            SqlNode newNode = rule.apply(newQuery);
            if (!(newNode instanceof QueryNode)) {
                continue;
            }
            if (isRedundant(newQuery, newNode)) {
                continue;
            }
            newQuery = (QueryNode)newNode;
            break;
        }

        return newQuery;
    }

    private boolean isRedundant(QueryNode oldNode, SqlNode newNode)
        throws Exception
    {
        if (matchesBuiltinRule(oldNode)) {
            return false;
        }

        if ((this.validator == null) || (!(newNode instanceof SelectNode)))
        {
            return false;
        }

        DomainValidationResult result = this.validator.validate((SelectNode)newNode, false);

        return !result.isValid();
    }

    private boolean matchesBuiltinRule(QueryNode query)
    {
        for (RewriteRule rule : BuiltinRules.RULES)
            if (rule.matches(query)) {
                return true;
            }

        return false;
    }
}

package DrariLio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Applies a list of steps to a query block: each handler that matches it, in order.
 */
class JoinVisitor {

    private final List<JoinHandler> handlers;

    public JoinVisitor(List<JoinHandler> handlers) {
        this.handlers = handlers;
    }

    /**
     * Applies the matching handlers; true when one did.
     */
    public boolean visit(JoinNode node) {
        boolean applied = false;
        for (JoinHandler handler : handlers) {
            if (handler.matches(node)) {
                handler.apply(node, this);
                applied = true;
            }
        }
        return applied;
    }

    /**
     * Rewrites the query of a statement (IIF, implied CASE, NOT pushed down, IN lists without repeats) and takes
     * the optimizer steps on it; returns what the steps found wrong.
     */
    static List<Exception> optimize(SqlStatement statement, SchemaProvider provider) throws Exception {
        QueryExpression body = statement.getBody();
        // the date ranges (TOMORROW, LAST_N_YEARS:n) get their values first: the steps compare them
        DateRangeBound.bindAll(body.getCondition(), provider);
        ConditionRewriter[] rewriters = { new FilterRewriter(BuiltinRules.RULES, new QueryValidator(provider)),
                new CaseConditionRewriter(), new NotPushDownRewriter(), new InListDeduplicator() };
        for (ConditionRewriter rewriter : rewriters) {
            rewriter.metadata = provider;
            rewriter.rewrite(body);
        }
        List<Exception> errors = new ArrayList<Exception>();
        JoinContext context = new JoinContext(provider, body);
        new JoinVisitor(Arrays.<JoinHandler>asList(new ObjectNameResolver(context, errors), new FormulaAliasRule(context, errors),
                new ContradictoryCriteriaRule(context, errors),
                new MinimizeCriteriaVisitor(context, provider.getConnection(), errors))).visit(body);
        return errors;
    }
}

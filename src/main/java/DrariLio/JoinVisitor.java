package DrariLio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the optimizer steps over a statement: each step, in turn, on the top query block; a step goes on into the
 * nested blocks through visit.
 */
class JoinVisitor {

    private final List<JoinHandler> handlers;
    private JoinHandler current;

    JoinVisitor(List<JoinHandler> handlers) {
        this.handlers = handlers;
    }

    void run(JoinNode root) {
        for (JoinHandler handler : handlers) {
            current = handler;
            visit(root);
        }
    }

    /**
     * Applies the running step to a node it matches.
     */
    void visit(JoinNode node) {
        if (current.matches(node)) {
            current.apply(node, this);
        }
    }

    /**
     * Applies the step of that type to a node it matches.
     */
    void visit(JoinNode node, JoinType type) {
        for (JoinHandler handler : handlers) {
            if (handler.joinType == type && handler.matches(node)) {
                handler.apply(node, this);
            }
        }
    }

    /**
     * Rewrites the query of a statement (IIF, implied CASE, NOT pushed down, IN lists without repeats) and runs the
     * optimizer steps on it; returns what the steps found wrong.
     */
    static List<Exception> optimize(SqlStatement statement, SchemaProvider provider) throws Exception {
        QueryExpression body = statement.getBody();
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
                new MinimizeCriteriaVisitor(context, provider.getConnection(), errors))).run(body);
        return errors;
    }
}

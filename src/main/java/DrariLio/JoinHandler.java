package DrariLio;

import java.util.List;

/**
 * One optimizer step: applied by JoinVisitor to the query blocks it matches. A step records what goes wrong in
 * errors rather than throwing.
 */
abstract class JoinHandler {

    protected final JoinType joinType;
    protected final JoinContext context;
    protected final List<Exception> errors;

    protected JoinHandler(JoinType joinType, JoinContext context, List<Exception> errors) {
        this.joinType = joinType;
        this.context = context;
        this.errors = errors;
    }

    protected abstract boolean matches(JoinNode node);

    public abstract void apply(JoinNode node, JoinVisitor visitor);

    /**
     * Whether the node is the statement's top query block.
     */
    protected boolean isRootMatch(JoinNode node) {
        return node == context.getRoot();
    }

    /**
     * Whether the node is a query block nested in the statement.
     */
    protected boolean isChildMatch(JoinNode node) {
        return node != context.getRoot() && node instanceof QueryExpression;
    }

    /**
     * Whether the node's FROM clause has a FULL OUTER join.
     */
    protected boolean matchesJoinType(JoinNode node) {
        for (ColumnRef cr = node.getFromAlias(); cr != null && cr.getJoinRef() != null; cr = cr.getJoinRef().getNext()) {
            if (cr.getJoinRef().getKind() == JoinKind.FULL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the node's criteria can be checked: a query block with a WHERE condition.
     */
    protected boolean isCandidate(JoinNode node) {
        return node instanceof SelectBlock && hasCriteria(node);
    }

    protected boolean hasCriteria(JoinNode node) {
        return node.getCondition() != null;
    }

    /**
     * Whether the node's FROM clause has query blocks of its own: subqueries.
     */
    protected boolean hasJoins(JoinNode node) {
        return !NestedJoinHandler.nestedBlocks(node).isEmpty();
    }
}

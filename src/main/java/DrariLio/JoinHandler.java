package DrariLio;

import java.util.List;

/**
 * One step applied to the query blocks that match it, such as running a full outer join. A JoinVisitor applies
 * the handlers; errors a step meets go to the shared list.
 */
abstract class JoinHandler {

    protected final JoinType joinType;
    protected final JoinContext context;
    // the same context, under the name some steps use
    protected final JoinContext joinContext;
    protected final List<Exception> errors;

    protected JoinHandler(JoinType joinType, JoinContext context, List<Exception> errors) {
        this.joinType = joinType;
        this.context = context;
        this.joinContext = context;
        this.errors = errors;
    }

    /**
     * Takes the step on a block. The steps override this or one of the names it leads to: handleJoin, visit,
     * resolve.
     */
    public void apply(JoinNode node, JoinVisitor visitor) {
        handleJoin(node, visitor);
    }

    public void handleJoin(JoinNode node, JoinVisitor visitor) {
        visit(node, visitor);
    }

    public void visit(JoinNode node, JoinVisitor visitor) {
        resolve(node, visitor);
    }

    public void resolve(JoinNode node, JoinVisitor visitor) {
    }

    /**
     * Whether the step applies to a block; the steps override this or accepts.
     */
    protected boolean matches(JoinNode node) {
        return accepts(node);
    }

    protected boolean accepts(JoinNode node) {
        return false;
    }

    /**
     * Whether the block's FROM clause has a join of the kind the step is about.
     */
    protected boolean matchesJoinType(JoinNode node) {
        JoinKind kind = joinType.getKind();
        for (ColumnRef ref = node.getFromAlias(); kind != null && ref != null; ref = ref.getJoinRef() == null ? null
                : ref.getJoinRef().getNext()) {
            if (ref.getJoinRef() != null && ref.getJoinRef().getKind() == kind) {
                return true;
            }
        }
        return false;
    }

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

    protected boolean hasJoins(JoinNode node) {
        ColumnRef from = node.getFromAlias();
        return from != null && (from.getJoinRef() != null || from.isJoin());
    }

    protected boolean hasCriteria(JoinNode node) {
        return node.getCondition() != null;
    }

    protected boolean isCandidate(JoinNode node) {
        return hasCriteria(node);
    }
}

package DrariLio;

import java.util.List;

/**
 * A handler for executing a full outer join.
 */
public final class FullOuterJoinHandler extends JoinHandler {
    /**
     * Creates a new FullOuterJoinHandler.
     *
     * @param joinContext The join context.
     * @param errors      The list of errors.
     */
    public FullOuterJoinHandler(JoinContext joinContext,
            List<Exception> errors) {
        super(JoinType.FullOuterJoin, joinContext, errors);
    }

    @Override
    public void handleJoin(JoinNode join, JoinVisitor parent) {
        new JoinExecutor(null, errors).execute(join, joinContext, parent);
    }

    @Override
    protected boolean matches(JoinNode join) {
        return matchesJoinType(join);
    }
}

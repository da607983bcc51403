package DrariLio;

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
}

package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * The nodes of one side of a join that the join planner groups together.
 */
class JoinGroup extends ExprNode {

    private final List<ExprNode> nodes = new ArrayList<ExprNode>();

    public JoinGroup() {
        super(null);
    }

    public void add(ExprNode node) {
        nodes.add(node);
    }

    public Iterable<ExprNode> getNodes() {
        return nodes;
    }
}

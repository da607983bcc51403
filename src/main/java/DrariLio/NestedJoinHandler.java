package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes a step into the query blocks nested in a node's FROM clause.
 */
class NestedJoinHandler {

    NestedJoinHandler(JoinHandler parent, List<Exception> errors) {
    }

    void handle(JoinNode node, JoinContext context, JoinVisitor visitor) {
        for (QueryExpression block : nestedBlocks(node)) {
            visitor.visit(block);
        }
    }

    /**
     * The subqueries of a node's FROM clause.
     */
    static List<QueryExpression> nestedBlocks(JoinNode node) {
        List<QueryExpression> blocks = new ArrayList<QueryExpression>();
        if (node instanceof SelectBlock) {
            for (ColumnRef ref : ((SelectBlock) node).getTables()) {
                if (ref.isSubquery()) {
                    blocks.add(ref.getSubquery());
                }
            }
        }
        return blocks;
    }
}

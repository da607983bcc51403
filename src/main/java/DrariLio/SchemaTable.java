/*
 * Holds one message's schema as a tree with its standard and version. addNode makes the table each
 * added node's parent, and findSegment searches the nodes in order, descending into each
 * LoopNode's children before checking later siblings.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * The schema of one message (transaction set): its loops and segments in order.
 */
class SchemaTable extends SchemaNode {
    private String standard = "";
    private String version = "";
    private final List<SchemaNode> nodes = new ArrayList<>();

    @Override
    public int getKind() {
        return 0;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Only nodes added here get this parent; getNodes returns the live list, so adding through it
     * skips setParent.
     */
    public void addNode(SchemaNode node) {
        node.setParent(this);
        nodes.add(node);
    }

    public List<SchemaNode> getNodes() {
        return nodes;
    }

    /** The first segment of the given name, searched depth first through the loops. */
    public SegmentNode findSegment(String segmentName) {
        return find(nodes, segmentName);
    }

    /**
     * A match inside a loop wins over a later sibling of that loop; names compare
     * case-sensitively, and null means no match.
     */
    private static SegmentNode find(List<SchemaNode> list, String segmentName) {
        for (SchemaNode node : list) {
            if (node instanceof SegmentNode && node.getName().equals(segmentName)) {
                return (SegmentNode) node;
            }
            if (node instanceof LoopNode) {
                SegmentNode found = find(((LoopNode) node).getChildren(), segmentName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * A loop of a message schema: a group of segments (and loops) that repeats as a whole.
 */
class LoopNode extends SchemaNode {
    private final List<SchemaNode> children = new ArrayList<>();

    @Override
    public int getKind() {
        return 3;
    }

    public void addChild(SchemaNode child) {
        child.setParent(this);
        children.add(child);
    }

    public SchemaNode getChild(int index) {
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    List<SchemaNode> getChildren() {
        return children;
    }
}

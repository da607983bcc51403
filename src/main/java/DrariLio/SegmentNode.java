package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * A segment of a message schema: its elements in order and its syntax rules.
 */
class SegmentNode extends SchemaNode {
    private int maxUse = 1;
    private final List<ElementNode> elements = new ArrayList<>();
    private final List<SegmentRefNode> segmentRefs = new ArrayList<>();

    @Override
    public int getKind() {
        return 4;
    }

    /** The segment's id in its schema (unique there), or its name. */
    public String getLabel() {
        return getId().length() > 0 ? getId() : getName();
    }

    public int getMaxUse() {
        return maxUse;
    }

    public void setMaxUse(int maxUse) {
        this.maxUse = maxUse;
    }

    public void addElement(ElementNode element) {
        element.setParent(this);
        elements.add(element);
    }

    public void addSegmentRef(SegmentRefNode ref) {
        segmentRefs.add(ref);
    }

    public int getElementCount() {
        return elements.size();
    }

    public ElementNode getElement(int index) {
        return index >= 0 && index < elements.size() ? elements.get(index) : null;
    }

    /** The value node of the segment; segments read from a schema file have none. */
    public SchemaNode getValueNode() {
        return null;
    }

    /**
     * Checks the syntax rules of the segment and logs each one that the segment breaks, at the
     * given segment position and name, element position and start and end offsets.
     */
    public void validate(Segment segment, int position, String name, int elementPosition, int start, int end,
            ErrorLog errors) {
        for (SegmentRefNode rule : segmentRefs) {
            rule.check(elements, i -> i < segment.getFieldCount() && segment.getField(i).findLastRepeat() > 0, errors,
                    position, name, elementPosition, start, end);
        }
    }
}

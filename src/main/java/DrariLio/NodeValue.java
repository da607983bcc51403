package DrariLio;

/**
 * A labelled node of a ValueNode tree: a struct of children, or (with an index) the element at that index of an
 * array.
 */
class NodeValue extends ValueNode {

    NodeValue(String label, ValueNode child, int index) {
        super(index < 0 ? null : (Object) index, index < 0 ? ValueKind.Struct : ValueKind.Array);
        setLabel(label);
        if (child != null) {
            addChild(child);
        }
    }
}

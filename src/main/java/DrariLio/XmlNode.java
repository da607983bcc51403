package DrariLio;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An element of the tree an XmlReader builds: name, attributes (as written), text and children.
 */
class XmlNode {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<XmlNode> children = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();
    private XmlNode parent;

    XmlNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The attribute's value as written (entities not decoded), "" when the element has none. */
    public String getAttribute(String attrName) {
        String v = attributes.get(attrName);
        return v == null ? "" : v;
    }

    Map<String, String> getAttributes() {
        return attributes;
    }

    public XmlNode getParent() {
        return parent;
    }

    public int getChildCount() {
        return children.size();
    }

    public XmlNode getChild(int index) {
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    public XmlNode getFirstChild() {
        return getChild(0);
    }

    public XmlNode getNextSibling() {
        return parent == null ? null : parent.getChild(parent.children.indexOf(this) + 1);
    }

    /** The character data directly inside the element, entities decoded. */
    public String getText() {
        return text.toString();
    }

    void appendText(String s) {
        text.append(s);
    }

    void addChild(XmlNode child) {
        child.parent = this;
        children.add(child);
    }

    /** Takes the node out of its parent and drops its children. */
    public void dispose() {
        if (parent != null) {
            parent.children.remove(this);
            parent = null;
        }
        children.clear();
    }

    // Tree edits of a configuration tree (EntryList keeps its "entry" children in step).

    void insertChild(XmlNode child, int index) {
        child.parent = this;
        children.add(index, child);
    }

    /** The first child with the name, or null. */
    XmlNode findChild(String childName) {
        for (XmlNode child : children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    void removeChild(String childName) {
        removeNode(findChild(childName));
    }

    void removeNode(XmlNode child) {
        if (child != null && children.remove(child)) {
            child.parent = null;
        }
    }

    void removeChildAt(int index) {
        children.remove(index).parent = null;
    }
}

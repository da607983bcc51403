/*
 * Holds one node of a parsed JSON tree: whether it is an object, an array or a scalar value, the
 * scalar's kind, its member name, its text and links to its parent and children. The tree is built
 * from outside: addChild only appends and leaves the child's parent unset, so a builder calls
 * setParent as well, as JsonParser does.
 */
package DrariLio;

import java.util.Vector;

/**
 * A node of a JSON tree: an object, an array or a value, with its name in the parent object.
 */
class JsonNode {
    public static final int TYPE_VALUE = 0;
    public static final int TYPE_ARRAY = 1;
    public static final int TYPE_OBJECT = 2;

    /**
     * The scalar kinds; JsonParser reports each one higher (DATA_STRING 1 becomes type 2), so
     * their order matters.
     */
    public static final int DATA_NONE = 0;
    public static final int DATA_STRING = 1;
    public static final int DATA_NUMBER = 2;
    public static final int DATA_BOOLEAN = 3;
    public static final int DATA_NULL = 4;

    /**
     * A node made with the no-argument constructor is a value with no data kind.
     */
    private int type = TYPE_VALUE;
    private int dataType = DATA_NONE;
    private String name;
    private String value;
    private JsonNode parent;
    private final Vector<JsonNode> children = new Vector<>();

    public JsonNode() {
    }

    public JsonNode(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public JsonNode(int type, String name, String value, int dataType) {
        this(type, name);
        this.value = value;
        this.dataType = dataType;
    }

    public void addChild(JsonNode child) {
        children.add(child);
    }

    public Vector<JsonNode> getChildren() {
        return children;
    }

    /** The first child of that name, or null. */
    public JsonNode getChild(String childName) {
        // Array items carry a null name, so they never match here; childName itself must not be
        // null, since equals is called on it.
        for (JsonNode c : children) {
            if (childName.equals(c.name)) {
                return c;
            }
        }
        return null;
    }

    public void removeChild(int index) {
        children.remove(index);
    }

    public void removeAllChildren() {
        children.clear();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public JsonNode getParent() {
        return parent;
    }

    public void setParent(JsonNode parent) {
        this.parent = parent;
    }
}

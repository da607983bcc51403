/*
 * A tree node for values of four kinds (primitive, struct, array or dictionary), each holding a
 * value, a type description, child nodes and an optional label. Static factories build plain
 * primitives or subclass nodes for dictionary entries, strings, indexed nodes and structs. copy
 * and clone make a shallow node that shares the children list and type.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.List;

public class ValueNode
{
    protected Object value;
    private ColumnMeta type;
    private ValueKind kind;
    private List<ValueNode> children;
    private String label;

    protected ValueNode(Object value, ColumnMeta valueType)
    {
        this.value = value;
        type = valueType;
        kind = ValueKind.Primitive;
        children = new ArrayList<ValueNode>();
    }

    protected ValueNode(Object value, ValueKind kind)
    {
        this.value = value;
        this.kind = kind;
        // The type is named after the value's string form, so a null value yields "null" for both
        // names.
        this.type = new ColumnMeta(value + "", value + "");
        children = new ArrayList<ValueNode>();
    }

    /**
     * Leaves every field unset, including children; copy fills the fields through copyFrom.
     */
    protected ValueNode()
    {

    }

    public static ValueNode ofPrimitive(Object value, ColumnMeta type)
    {
        return new ValueNode(value, type);
    }

    public static ValueNode ofEntry(Object key, ValueNode value)
    {
        return new DictionaryValue(key, value);
    }

    public static ValueNode ofString(String value)
    {
        return new TextValue(value);
    }

    public static ValueNode ofIndexed(String label, ValueNode child, int index)
    {
        return new NodeValue(label, child, index);
    }

    public static ValueNode ofStruct(String label, ValueNode[] children)
    {
        // A struct starts as a node with no child and index -1, then receives the given children
        // in order.
        NodeValue struct = new NodeValue(label, null, -1);

        for (ValueNode child : children)
        {
            struct.addChild(child);
        }

        return struct;
    }

    public int childCount()
    {
        return children.size();
    }

    public ValueNode getChild(int index)
    {
        return children.get(index);
    }

    public void addChild(ValueNode child)
    {
        children.add(child);
    }

    public Object getValue()
    {
        return value;
    }

    public boolean isPrimitive()
    {
        return kind == ValueKind.Primitive;
    }

    public boolean isStruct()
    {
        return kind == ValueKind.Struct;
    }

    public boolean isArray()
    {
        return kind == ValueKind.Array;
    }

    public boolean isDictionary()
    {
        return kind == ValueKind.Dictionary;
    }

    public ColumnMeta getType()
    {
        return type;
    }

    public ValueNode copy()
    {
        ValueNode copy = new ValueNode();
        // copyFrom copies value, type, kind and the children list by reference, so adding a child
        // to either node shows in both; the label is not copied.
        copy.copyFrom(this);

        return copy;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    protected void copyFrom(ValueNode src)
    {
        this.value = src.value;
        this.type = src.type;
        this.kind = src.kind;

        this.value = src.value;
        this.children = src.children;
    }

    public String getLabel()
    {
        return label;
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException
    {
        // Returns the shallow copy() result and never throws CloneNotSupportedException.
        return copy();
    }

    enum ValueKind
    {
        Primitive, Struct, Array, Dictionary
    }
}

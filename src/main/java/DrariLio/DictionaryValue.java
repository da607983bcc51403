/*
 * Value node of the dictionary kind built around one child; copies start from the private empty
 * constructor and take their state through copyFrom.
 */
package DrariLio;

class DictionaryValue extends ValueNode {

    protected DictionaryValue(Object value, ValueNode child) {
        super(value, ValueNode.ValueKind.Dictionary);
        addChild(child);
    }

    /** constructor for clones */
    private DictionaryValue() {}

    @Override
    public ValueNode copy() {
        DictionaryValue v =
          new DictionaryValue();
        v.copyFrom(this);
        return v;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
      return copy();
    }

}

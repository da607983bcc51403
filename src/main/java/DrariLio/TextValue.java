package DrariLio;

/**
 * A text value of a ValueNode tree.
 */
class TextValue extends ValueNode {

    TextValue(String value) {
        super(value, new ColumnMeta("", "string"));
    }
}

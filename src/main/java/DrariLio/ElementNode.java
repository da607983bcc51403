package DrariLio;

/**
 * An element of a segment schema: a data element or a composite.
 */
abstract class ElementNode extends SchemaNode {
    private int maxUse = 1;

    public abstract boolean isComposite();

    /** The name of the element's data type, as SchemaUtils.typeName gives it. */
    public abstract String getTypeName();

    /** The XML namespace of the element; EDI schema files give none. */
    public String getNamespace() {
        return "";
    }

    /** The XML prefix of the element; EDI schema files give none. */
    public String getPrefix() {
        return "";
    }

    public boolean isOptional() {
        return getRequired() == 0;
    }

    public int getMaxRepeat() {
        return maxUse;
    }

    public void setMaxUse(int maxUse) {
        this.maxUse = maxUse;
    }
}

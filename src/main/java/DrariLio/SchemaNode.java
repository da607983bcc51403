package DrariLio;

/**
 * A node of a loaded EDI schema. Kinds: 0 table, 1 data element, 3 loop, 4 segment, 5 composite.
 */
abstract class SchemaNode {
    private String name = "";
    private String id = "";
    private int required;
    private int ordinal;
    private boolean edifact;
    private SchemaNode parent;

    public abstract int getKind();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** 1 when the node is required, 0 when it is optional. */
    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public boolean isEdifact() {
        return edifact;
    }

    public void setEdifact(boolean edifact) {
        this.edifact = edifact;
    }

    /** Schema files carry no descriptions. */
    public String getDescription() {
        return "";
    }

    /** The fixed value of a value node; the nodes a schema file gives have none. */
    public String getValue() {
        return "";
    }

    public SchemaNode getParent() {
        return parent;
    }

    void setParent(SchemaNode parent) {
        this.parent = parent;
    }
}

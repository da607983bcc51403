package DrariLio;

import java.util.Vector;

/**
 * One component of a composite EDI field; it may itself hold sub-components.
 */
class Component implements ComponentList {
    private String name = "";
    private String value = "";
    private ElementNode schema;
    private boolean nilled;
    private boolean skipEmpty;
    private final Vector<Component> components = new Vector<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    /** The value as shown: empty while the component is nil. */
    public String getText() {
        return nilled ? "" : value;
    }

    public void setNilled(boolean nilled) {
        this.nilled = nilled;
    }

    /** The data type of the schema element (see SchemaUtils.typeName), 9 for a composite, 0 without schema. */
    public int getType() {
        if (schema == null) {
            return 0;
        }
        return schema.isComposite() ? 9 : ((DataElement) schema).getDataType();
    }

    public ElementNode getSchema() {
        return schema;
    }

    public void setSchema(ElementNode schema) {
        this.schema = schema;
    }

    /** Sets the schema, takes its name when this component has none, and binds the sub-components. */
    public void bindSchema(ElementNode element) {
        schema = element;
        if (element == null) {
            return;
        }
        if (name.length() == 0) {
            name = element.getName();
        }
        if (element.isComposite()) {
            CompositeElement composite = (CompositeElement) element;
            for (int i = 0; i < components.size() && i < composite.getComponentCount(); i++) {
                components.get(i).bindSchema(composite.getComponent(i));
            }
        }
    }

    /** A copy of this component with copies of its sub-components. */
    public Component copy() {
        Component c = new Component();
        c.name = name;
        c.value = value;
        c.schema = schema;
        c.nilled = nilled;
        c.skipEmpty = skipEmpty;
        for (Component sub : components) {
            c.components.add(sub.copy());
        }
        return c;
    }

    public boolean isBlank() {
        for (Component c : components) {
            if (!c.isBlank()) {
                return false;
            }
        }
        return StringUtils.isBlank(value);
    }

    public boolean isOptional() {
        return schema == null || schema.isOptional();
    }

    public void setSkipEmpty(boolean skip) {
        skipEmpty = skip;
    }

    public void addComponent(Component c) {
        if (c.getSchema() == null && schema != null && schema.isComposite()) {
            c.bindSchema(((CompositeElement) schema).getComponent(components.size()));
        }
        components.add(c);
    }

    @Override
    public int componentCount() {
        return components.size();
    }

    @Override
    public Component component(int index) {
        return index < components.size() ? components.get(index) : null;
    }

    /** The number of sub-components up to the last one that is not blank, or that must be written. */
    public int countNonEmptyComponents() {
        int count = components.size();
        while (count > 0) {
            Component c = components.get(count - 1);
            if (!c.isBlank() || (!skipEmpty && !c.isOptional())) {
                break;
            }
            count--;
        }
        return count;
    }

    /** Sets the value of the sub-component at index, creating it and the ones before it. */
    public void setValueAt(int index, String newValue) {
        while (components.size() <= index) {
            addComponent(new Component());
        }
        components.get(index).setValue(newValue);
    }

    public void appendTo(Delimiters delims, boolean trim, StringBuilder sb) {
        if (components.isEmpty()) {
            appendValue(schema instanceof DataElement ? (DataElement) schema : null, value, delims, sb);
            return;
        }
        int count = trim ? components.size() : countNonEmptyComponents();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(delims.getComponentSeparator());
            }
            components.get(i).appendTo(delims, trim, sb);
        }
    }

    public void validate(Segment segment, int position, ErrorLog errors) {
        if (schema == null) {
            return;
        }
        if (schema.isComposite()) {
            Segment.validateComponents(segment, errors, (GroupNode) schema, position, this);
        } else {
            Segment.validateSubComponent(segment, errors, (DataElement) schema, value, position, position);
        }
    }

    /** Appends a value, putting the release character before any delimiter it contains. */
    static void appendValue(DataElement element, String value, Delimiters delims, StringBuilder sb) {
        char release = delims.getReleaseChar();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (release != 0 && (c == release || c == delims.getComponentSeparator()
                    || c == delims.getElementSeparator() || c == delims.getSegmentTerminator()
                    || (c == delims.getRepetitionSeparator() && c != 0))) {
                sb.append(release);
            }
            sb.append(c);
        }
    }
}

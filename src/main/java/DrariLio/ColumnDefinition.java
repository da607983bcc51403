package DrariLio;

/**
 * A column of a CREATE or ALTER TABLE statement: its name and type.
 */
class ColumnDefinition extends ColumnTypeRef {
    public String name;

    ColumnDefinition(String name, String typeName, String size, String scale) {
        super(typeName, size, scale);
        this.name = name;
    }
}

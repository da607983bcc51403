package DrariLio;

/**
 * A column type as a statement writes it: the type name, and its size and scale ("" when not given).
 */
class ColumnTypeRef {
    public String typeName;
    public String size;
    public String scale;

    ColumnTypeRef(String typeName, String size, String scale) {
        this.typeName = typeName;
        this.size = size;
        this.scale = scale;
    }
}

package DrariLio;

/**
 * A column a table function gives: its name, the table it comes from, size, scale and the column it is read from.
 */
class ResultColumn {

    private final String name;
    private final String table;
    private final String source;
    private final int size;
    private final int scale;
    private final ColumnMeta column;

    private ResultColumn(String name, String table, String source, int size, int scale, ColumnMeta column) {
        this.name = name;
        this.table = table;
        this.source = source;
        this.size = size;
        this.scale = scale;
        this.column = column;
    }

    public static ResultColumn create(String name, String table, String source, int size, int scale, ColumnMeta column) {
        return new ResultColumn(name, table, source, size, scale, column);
    }

    public String getName() {
        return name;
    }

    public String getTable() {
        return table;
    }

    public String getSource() {
        return source;
    }

    public int getSize() {
        return size;
    }

    public int getScale() {
        return scale;
    }

    public ColumnMeta getColumn() {
        return column;
    }
}

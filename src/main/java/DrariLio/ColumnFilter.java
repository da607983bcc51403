package DrariLio;

/**
 * Names the columns an operation picks out, such as the key columns a merge matches rows on.
 */
public class ColumnFilter {

    private final String[] columnNames;

    public ColumnFilter(String... columnNames) {
        this.columnNames = columnNames;
    }

    public String[] getColumnNames() {
        return columnNames;
    }
}

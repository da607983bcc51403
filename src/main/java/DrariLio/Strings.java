package DrariLio;

/**
 * Names the planner treats specially.
 */
class Strings {

    public static final String DUMMY_TABLE = "#dummy";
    public static final String NATIVE_QUERY = "NATIVEQUERY";

    /**
     * Whether the table is the one-row table of a SELECT without FROM.
     */
    public static boolean isDummyTable(String table) {
        return DUMMY_TABLE.equalsIgnoreCase(table);
    }

    /**
     * Whether the source is the table function that passes a query to the data source as written.
     */
    public static boolean isNativeQuery(ColumnRef source) {
        return source.isTableFunction() && NATIVE_QUERY.equalsIgnoreCase(source.getTableFunction().getName());
    }
}

package DrariLio;

import java.sql.Types;

/**
 * The built-in tables of the engine: the one-row table a SELECT without FROM reads.
 */
class DefaultSchema {

    private static final DefaultSchema INSTANCE = new DefaultSchema();

    private final ColumnMeta[] dummyColumns = { new ColumnMeta(0, Strings.DUMMY_TABLE, "dummy", Types.VARCHAR, "string", 1, null) };

    public static DefaultSchema getInstance() {
        return INSTANCE;
    }

    public ColumnMeta[] getDummyColumns() {
        return dummyColumns;
    }
}

package DrariLio;

/**
 * The rows of a query as they are read: the columns, a cursor over the rows and the values of the current row.
 */
interface Request {

    ColumnMeta[] getColumns() throws Exception;

    /**
     * Moves to the next row; false after the last one.
     */
    boolean next() throws Exception;

    /**
     * Moves to the previous row; false on the first one.
     */
    boolean previous() throws Exception;

    /**
     * Whether a row offset lies before the current row.
     */
    boolean isBefore(int offset) throws Exception;

    /**
     * The value of a column of the current row, as it is held.
     */
    Object getValue(int column) throws Exception;

    /**
     * The value of a column of the current row, as a value of the given java.sql.Types type.
     */
    Object getValue(int column, int type) throws Exception;

    /**
     * The number of values of the current row.
     */
    int getColumnCount();

    /**
     * The number of rows a statement changed; -1 for a query.
     */
    int getUpdateCount() throws Exception;

    void setListener(ValueListener listener);

    void close() throws Exception;
}

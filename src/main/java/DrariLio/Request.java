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
     * The value of a column of the current row, as a value of the given java.sql.Types type.
     */
    Object getValue(int column, int type) throws Exception;

    void close() throws Exception;
}

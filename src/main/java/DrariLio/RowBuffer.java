package DrariLio;

/**
 * A buffer of rows of named columns, filled row by row (RowPage): addRow() starts a row; setValue(column, value),
 * setValue(row, column, value) and setValue(name, value) set values; getValue(row, column) reads one; isFull() says
 * whether it is full; clear() clears it; getColumnNames() gives the column names, getColumnCount() their number,
 * getRowCount() the number of rows; release() hands it back to its owner.
 */
interface RowBuffer {

    void addRow() throws JsonException;

    void setValue(int column, Object value) throws JsonException;

    void setValue(int row, int column, Object value) throws JsonException;

    void setValue(String column, Object value) throws JsonException;

    boolean isFull();

    void clear();

    String[] getColumnNames();

    int getColumnCount();

    int getRowCount();

    Object getValue(int row, int column) throws JsonException;

    void release() throws JsonException;
}

/*
 * A result held entirely in memory as a list of Object[] rows with a movable cursor. Values can be
 * converted on read to another SQL type through a TypeConverter, using each column's declared type
 * as the source.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.List;

class ListResultSet implements Request
{
    private ArrayList<Object[]> rows = new ArrayList<Object[]>();
    /**
     * -1 means the cursor sits before the first row; getValue and getColumnCount need next() to
     * have moved it onto a row.
     */
    private int currentRow = -1;
    private ColumnMeta[] columns;
    private TypeConverter valueConverter;

    public ListResultSet(ColumnMeta[] columns, TypeConverter valueConverter)
    {
        this.columns = columns;
        this.valueConverter = valueConverter;
    }

    /**
     * A result over rows already read, their values converted to other types by a TypeConverter.
     */
    public ListResultSet(ColumnMeta[] columns, List<Object[]> rows)
    {
        this(columns, new TypeConverter());
        this.rows.addAll(rows);
    }

    public void addRow(Object[] row)
    {
        rows.add(row);
    }

    public ArrayList<Object[]> getRows()
    {
        return rows;
    }

    @Override
    public boolean previous() throws Exception
    {
        if(currentRow == 0)
            return false;
        else
        {
            currentRow--;
            return true;
        }
    }

    @Override
    public boolean next() throws Exception
    {
        // On an empty list the cursor stays at -1 (equal to size - 1), so the first next() returns
        // false.
        if(currentRow == rows.size() - 1)
            return false;
        else
        {
            currentRow++;
            return true;
        }
    }

    @Override
    public boolean isBefore(int offset) throws Exception
    {
        // True only for a non-negative offset strictly below the current row; at row 3, offsets 0
        // to 2 qualify.
        return((offset >= 0) && (offset < currentRow));
    }

    @Override
    public void close() throws Exception
    {
        // The rows are replaced by a new empty list and the cursor is reset, so the list returned
        // earlier by getRows is no longer used here.
        currentRow = -1;
        rows = new ArrayList<Object[]>();
    }

    @Override
    public ColumnMeta[] getColumns() throws Exception
    {
        return columns;
    }

    @Override
    public Object getValue(int colIndex) throws Exception
    {
        return rows.get(currentRow)[colIndex];
    }

    @Override
    public Object getValue(int colIndex, int resultType) throws Exception
    {
        Object data = rows.get(currentRow)[colIndex];
        if(data == null)
            return data;
        // Conversion passes through the value's string form, from the column's declared type to
        // the requested type; null is returned as is.
        if(resultType != columns[colIndex].getType())
        {
            int valueType = columns[colIndex].getType();
            return valueConverter.convert(String.valueOf(data), valueType, resultType);
        }
        else
            return data;
    }

    @Override
    public int getColumnCount()
    {
        // Counts the values in the current row, not the column metadata.
        return rows.get(currentRow).length;
    }

    @Override
    public int getUpdateCount() throws Exception
    {
        return -1;
    }

    @Override
    public void setListener(ValueListener listener)
    {
    }
}

/*
 * A fixed-capacity page of rows stored in one flat value array, where rowOffsets gives the start
 * index of each row. Callers add a row with addRow and then fill it with setValue by column index
 * or name, and readers use getValue. clear empties the page for reuse, and release hands it back
 * to its owner.
 */
package DrariLio;

import java.util.Arrays;
import java.util.HashMap;

class RowPage implements RowBuffer
{
    private final ResultOwner owner;
    private final String[] columnNames;
    private final Object[] values;
    private final int capacity;
    private int rowCount;
    private final HashMap<String, Integer> columnIndex;
    /**
     * rowOffsets[r] is where row r begins in values, so a cell is at rowOffsets[r] + column.
     */
    private final int[] rowOffsets;

    public RowPage(ResultOwner owner, String[] columnNames,
            HashMap<String, Integer> columnIndex, int maxRows, int[] rowOffsets)
    {
        this.owner = owner;
        this.columnNames = columnNames;
        this.capacity = maxRows;
        // columnNames is assigned first because getColumnCount reads it; 10 rows of 4 columns give
        // 40 slots.
        this.values = new Object[maxRows * getColumnCount()];
        this.columnIndex = columnIndex;
        this.rowOffsets = rowOffsets;
    }

    @Override
    public void addRow() throws JsonException
    {
        // At capacity addRow throws, so isFull should be checked before adding.
        if (rowCount >= capacity)
        {
            throw ErrorFactory.create(ErrorCategory.CORE,
                    "Too many rows added to the page.", new Object[0]);
        }
        rowCount++;
    }

    @Override
    public void setValue(int colIndex, Object value) throws JsonException
    {
        if ((colIndex >= 0) && (colIndex < getColumnCount()))
        {
            // The one-index setValue always writes the most recently added row, and calling it
            // before any addRow fails.
            if (rowCount > 0)
            {
                int rowIndex = rowCount - 1;
                values[rowOffsets[rowIndex] + colIndex] = value;
            }
            else
            {
                throw ErrorFactory.create(ErrorCategory.CORE, "Invalid row.", new Object[0]);
            }
            return;
        }

        throw ErrorFactory.create(ErrorCategory.CORE, "Invalid column index", new Object[0]);
    }

    @Override
    public void setValue(int rowIndex, int columnIndex, Object value)
            throws JsonException
    {
        if ((columnIndex >= 0) && (columnIndex < getColumnCount()))
        {
            if ((rowCount > 0) && (rowIndex >= 0) && (rowIndex < rowCount))
            {
                values[rowOffsets[rowIndex] + columnIndex] = value;
                return;
            }
            else
            {
                throw ErrorFactory.create(ErrorCategory.CORE, "Invalid row.", new Object[0]);
            }
        }

        throw ErrorFactory.create(ErrorCategory.CORE, "Invalid column index", new Object[0]);
    }

    @Override
    public void setValue(String columnName, Object value) throws JsonException
    {
        // The lookup uses the lower-cased name, so the index map needs lower-case keys; unknown
        // names are silently ignored.
        String key = columnName.toLowerCase();

        if (columnIndex.containsKey(key))
        {
            setValue(columnIndex.get(key).intValue(), value);
        }
    }

    @Override
    public boolean isFull()
    {
        return rowCount == capacity;
    }

    @Override
    public void clear()
    {
        // Capacity is kept; only the row count and stored values are reset.
        rowCount = 0;
        Arrays.fill(values, null);
    }

    @Override
    public String[] getColumnNames()
    {
        return columnNames;
    }

    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    @Override
    public int getRowCount()
    {
        return rowCount;
    }

    @Override
    public Object getValue(int rowIndex, int colIndex) throws JsonException
    {
        if ((rowIndex >= 0) && (rowIndex < rowCount))
        {
            if ((colIndex >= 0) && (colIndex < getColumnCount()))
            {
                return values[rowOffsets[rowIndex] + colIndex];
            }

            throw ErrorFactory.create(ErrorCategory.CORE, "Invalid column index", new Object[0]);
        }

        throw ErrorFactory.create(ErrorCategory.CORE, "Invalid row index", new Object[0]);
    }

    @Override
    public void release() throws JsonException
    {
        owner.release(this);
    }
}

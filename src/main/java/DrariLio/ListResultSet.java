package DrariLio;

import java.util.ArrayList;

class ListResultSet implements Request
{
    private ArrayList<Object[]> rows = new ArrayList<Object[]>();
    private int currentRow = -1;
    private ColumnMeta[] columns;
    private FormatOptions valueConverter;

    public ListResultSet(ColumnMeta[] columns, FormatOptions valueConverter)
    {
        this.columns = columns;
        this.valueConverter = valueConverter;
    }

    public void addRow(Object[] row)
    {
        rows.add(row);
    }

    @Override
    public boolean h() throws Exception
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
    public boolean i() throws Exception
    {
        if(currentRow == rows.size() - 1)
            return false;
        else
        {
            currentRow++;
            return true;
        }
    }

    @Override
    public boolean c(int offset) throws Exception
    {
        return((offset >= 0) && (offset < currentRow));
    }

    @Override
    public void j() throws Exception
    {
        currentRow = -1;
        rows = new ArrayList<Object[]>();
    }

    @Override
    public ColumnMeta[] k() throws Exception
    {
        return columns;
    }

    @Override
    public Object d(int colIndex) throws Exception
    {
        return rows.get(currentRow)[colIndex];
    }

    @Override
    public Object a(int colIndex, int resultType) throws Exception
    {
        Object data = rows.get(currentRow)[colIndex];
        if(data == null)
            return data;
        if(resultType != columns[colIndex].i())
        {
            int valueType = columns[colIndex].m();
            return (valueConverter.a((Object) String.valueOf(data), resultType, valueType));
        }
        else
            return data;
    }

    @Override
    public int l()
    {
        return rows.get(currentRow).length;
    }

    @Override
    public int m() throws Exception
    {
        return -1;
    }

    @Override
    public void a(ValueListener listener)
    {
    }
}

package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * CROSS APPLY CA_JSONTABLE(json, path, column, ...): the rows of the JSON value of each outer row at the path
 * ('' for the value itself, members separated by '/'), read by a JsonRowCursor; the columns are the named fields,
 * as text. A value with nothing at the path, or no JSON, gives one row of NULLs.
 */
class JsonTableFunction extends TableFunction {

    public static final String NAME = "CA_JSONTABLE";

    private TableMeta table;

    public JsonTableFunction(String name, ExprNode parent) {
        super(name, parent);
    }

    @Override
    protected void prepare(SelectStatement context) throws Exception {
        ColumnMeta[] columns = new ColumnMeta[size() - 2];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new ColumnMeta(i, null, constant(i + 2), java.sql.Types.VARCHAR, "string", 2000, null);
        }
        table = new TableMeta(constant(1), columns);
    }

    private String constant(int index) throws Exception {
        Object argument = index < size() ? get(index) : null;
        if (!(argument instanceof ValueExpr) || !((ValueExpr) argument).isConstant()) {
            throw ErrorFactory.create(new ErrorInfo(393217, NAME + " takes a JSON value, a path and column names (text)."));
        }
        return String.valueOf(((ValueExpr) argument).getConstant());
    }

    @Override
    protected ResultColumn[] getColumns() throws Exception {
        ResultColumn[] result = new ResultColumn[table.getColumns().length];
        for (int i = 0; i < result.length; i++) {
            ColumnMeta column = table.getColumns()[i];
            result[i] = ResultColumn.create(column.getName(), table.getName(), table.getName(), 2000, 0, column);
        }
        return result;
    }

    @Override
    protected Request openRequest(RowLookahead lookahead) throws Exception {
        Object json = currentRow(lookahead).getColumn(0).getConstant();
        List<Object[]> values = new ArrayList<Object[]>();
        values.add(new Object[] { json == null ? null : json.toString() });
        ListResultSet source = new ListResultSet(new ColumnMeta[] { new ColumnMeta("json", "string") }, values);
        source.next();
        RowCursor cursor = new JsonRowCursor(source, 0, table);
        List<Object[]> rows = new ArrayList<Object[]>();
        while (cursor.advance()) {
            Object[] row = new Object[table.getColumns().length];
            for (int i = 0; i < row.length; i++) {
                row[i] = cursor.getValue(table.getColumns()[i].getName());
            }
            rows.add(row);
        }
        return new ListResultSet(table.getColumns(), rows);
    }

    @Override
    protected ValueExpr readValue(Request request, int column) throws Exception {
        return new ResultValue(request.getValue(column), java.sql.Types.VARCHAR, null);
    }
}

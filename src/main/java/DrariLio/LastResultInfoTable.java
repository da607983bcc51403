/*
 * A system table named sys_lastresultinfo that exposes the columns and rows of the connection's
 * last statement. The column list is read from the engine on each call.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.List;

class LastResultInfoTable  extends SystemTable
{

    public LastResultInfoTable() throws Exception
    {
        super("sys_lastresultinfo");
    }

    @Override
    public void initialize() throws Exception
    {
    }

    @Override
    public ColumnMeta[] getColumns(DriverConnection connection)
    {
        SqlEngine engine = connection.getEngine();
        List<ColumnMeta> columns = engine.getLastStatement().getColumns();

        ColumnMeta[] tableColumns = new ColumnMeta[columns.size()];
        tableColumns = columns.toArray(tableColumns);
        return tableColumns;
    }

    @Override
    public List<RequestParam> fetchRows(DriverConnection connection,
                                          SqlStatement statement, QueryExpression query,
                                          QueryParameters parameters) throws Exception
    {
        StatementState lastStatement = connection.getEngine().getLastStatement();

        List<RequestParam> results = null;
        // Schema rows, when present, take priority over ordinary rows; a null row list becomes an
        // empty list so callers never receive null.
        if (lastStatement.hasSchemaRows())
        {
            results = lastStatement.getSchemaRows();

        }
        else
        {
            results = lastStatement.getRows();
        }
        if (results == null)
        {
            return new ArrayList<RequestParam>();
        }

        return results;

    }
}

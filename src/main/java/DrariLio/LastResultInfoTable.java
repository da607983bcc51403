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
    public ColumnMeta[] getColumns(DriverConnection element)
    {
        SqlEngine sessionState = element.getEngine();
        List<ColumnMeta> columns = sessionState.getLastStatement().getColumns();

        ColumnMeta[] tableColumns = new ColumnMeta[columns.size()];
        tableColumns = (ColumnMeta[])columns.toArray(tableColumns);
        return tableColumns;
    }

    @Override
    public List<RequestParam> fetchRows(DriverConnection context,
                                          SqlStatement headers, QueryExpression query,
                                          QueryParameters element) throws Exception
    {
        StatementState stateMent = context.getEngine().getLastStatement();

        List<RequestParam> results = null;
        if (stateMent.hasSchemaRows())
        {
            results = stateMent.getSchemaRows();

        }
        else
        {
            results = stateMent.getRows();
        }
        if (results == null)
        {
            return new ArrayList<RequestParam>();
        }

        return results;

    }
}

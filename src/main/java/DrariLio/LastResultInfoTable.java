package DrariLio;

import java.util.ArrayList;
import java.util.List;

class LastResultInfoTable  extends VirtualTable
{

    public LastResultInfoTable() throws Exception
    {
        super("sys_lastresultinfo");
    }

    @Override
    public void a() throws Exception
    {
    }

    @Override
    public ColumnMeta[] a(QueryContext element)
    {
        SessionState sessionState = (SessionState)((ContextProvider)element).aB_();
        List<ColumnMeta> columns = sessionState.v().a();

        ColumnMeta[] tableColumns = new ColumnMeta[columns.size()];
        tableColumns = (ColumnMeta[])columns.toArray(tableColumns);
        return tableColumns;
    }

    @Override
    public List<RequestParam> a(QueryContext context,
                                          ResultRequest headers, QueryExpression query,
                                          ResponseListener2 element) throws Exception
    {
        StatementState stateMent = ((SessionState)((ContextProvider)context).aB_()).w();

        List<RequestParam> results = null;
        if (stateMent.m())
        {
            results = stateMent.j();

        }
        else
        {
            results = stateMent.i();
        }
        if (results == null)
        {
            return new ArrayList<RequestParam>();
        }

        return results;

    }
}

/*
 * Exposes the engine's query metrics as a one-column system table named sys_querymetrics.
 * initialize defines the RowsRead column before base initialization runs. fetchRows reads the
 * metrics from the connection's engine and returns a single parameter source that wraps one row.
 * That row holds the rows-read count as text.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

class SysQueryMetricsTable extends SystemTable
{
    public static final int ROWS_READ_INDEX = 0;

    public SysQueryMetricsTable()
    {
        super("sys_querymetrics");
    }

    @Override
    public void initialize() throws Exception
    {
        // The array size must cover every column index constant; ROWS_READ_INDEX 0 is the only
        // one.
        columnSchemas = new Column[1];
        columnSchemas[ROWS_READ_INDEX] = createColumn(ROWS_READ_INDEX, "RowsRead");

        super.initialize();
    }

    @Override
    public List<RequestParam> fetchRows(DriverConnection connection, SqlStatement statement, QueryExpression query, QueryParameters parameters) throws Exception
    {
        SqlEngine engine = connection.getEngine();
        QueryMetrics metrics = engine.getQueryMetrics();

        Column[] columns = selectColumns(columnSchemas,null);

        List params = new ArrayList();
        HashMap map = buildColumnIndex(columns);

        Vector values = new Vector(columns.length);
        // setSize fills the slots with nulls so set(ROWS_READ_INDEX) is in range.
        values.setSize(columns.length);

        // Appending "" turns the count into the string form the row set holds.
        values.set(ROWS_READ_INDEX, metrics.getRowsRead() + "");

        ParamSource source = new ParamSource(new InputSection("", new VectorRowSet(false, map, values, null)), true);
        // The result always holds exactly this one source.
        params.add(source);

        return params;
    }
}

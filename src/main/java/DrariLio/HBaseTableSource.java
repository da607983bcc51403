package DrariLio;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the rows of a source query from HBase through SelectHandler, following the scanner's rows@next cursor
 * until a page comes back empty or the query is cancelled (SqlEngine.cancel); the rows of a table a schema script
 * defines come from the script.
 */
class HBaseTableSource implements TableSource {

    private final DriverConnection connection;
    private final SchemaProvider schema;

    public HBaseTableSource(DriverConnection connection, SchemaProvider schema) {
        this.connection = connection;
        this.schema = schema;
    }

    @Override
    public List<Map<String, String>> fetch(SqlStatement query, QueryParameters parameters) throws Exception {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        SystemTable system = SystemTable.forName(query.getBody().getTableName());
        TableMeta table = schema.getReferencedTables(query.getBody()).get(query.getBody().getTableName().toLowerCase());
        if (system != null || table != null && table.getColumns().length > 0 && "true".equals(table.getColumns()[0].getTag("other:script"))) {
            // a system table: the rows the driver gives; a table of a schema script: all the rows the script outputs
            for (RequestParam row : system != null ? system.fetchRows(connection, query, query.getBody(), parameters)
                    : connection.selectScript(table.getName())) {
                Map<String, String> values = new LinkedHashMap<String, String>();
                for (String name : row.names()) {
                    values.put(name, row.get(name));
                }
                rows.add(values);
            }
            return rows;
        }
        String next = null;
        while (true) {
            if (connection.getEngine().isCancelled()) {
                throw new QueryCancelledException();
            }
            List<RequestParam> page = new ArrayList<RequestParam>();
            RequestHandle handle = connection.newRequest(row -> page.add(row.copy()));
            handle.setAttribute("statement", query);
            handle.setAttribute("parameters", parameters);
            handle.setAttribute("schema", schema);
            if (next != null) {
                handle.setInput("rows@next", next);
            }
            new SelectHandler().execute(handle);
            next = null;
            for (RequestParam row : page) {
                Map<String, String> values = new LinkedHashMap<String, String>();
                for (String name : row.names()) {
                    values.put(name, row.get(name));
                }
                Map<String, String> last = rows.isEmpty() ? null : rows.get(rows.size() - 1);
                // a scanner page can end inside a row; the next page goes on with the same row key
                if (last != null && values.get("rowkey") != null && values.get("rowkey").equals(last.get("rowkey"))) {
                    last.putAll(values);
                } else {
                    rows.add(values);
                }
                next = row.get("rows@next");
            }
            if (next == null || page.isEmpty()) {
                connection.getEngine().getQueryMetrics().addRowsRead(rows.size());
                return rows;
            }
        }
    }

    /**
     * The number of rows of the table a query reads, counted by a key-only scan (HBaseRowCounter); -1 for a system
     * table or a table of a schema script.
     */
    int count(SqlStatement query) throws Exception {
        TableMeta table = schema.getReferencedTables(query.getBody()).get(query.getBody().getTableName().toLowerCase());
        if (SystemTable.forName(query.getBody().getTableName()) != null || table == null
                || table.getColumns().length > 0 && "true".equals(table.getColumns()[0].getTag("other:script"))) {
            return -1;
        }
        int count = new HBaseRowCounter().count(connection, new ResponseHandler(query, 0));
        connection.getEngine().getQueryMetrics().addRowsRead(count);
        return count;
    }
}

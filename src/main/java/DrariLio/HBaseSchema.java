package DrariLio;

import java.util.Arrays;
import java.util.List;

/**
 * The tables and columns of an HBase connection: the server's table list, and the columns a scan of each table
 * finds (TableScanner), with their types, encodings and source fields.
 */
class HBaseSchema extends SchemaProvider {

    private final DriverConnection connection;

    public HBaseSchema(DriverConnection connection) {
        this.connection = connection;
    }

    @Override
    protected ColumnMeta[] loadColumns(String catalog, String schema, String table) throws Exception {
        String name = null;
        for (RequestParam t : connection.execute(new TableListReader(), new RequestParam())) {
            if (t.get("name").equalsIgnoreCase(table)) {
                name = t.get("name");
            }
        }
        if (name == null) {
            return scriptColumns(table);
        }
        List<RequestParam> rows = connection.getColumns(name);
        ColumnMeta[] columns = new ColumnMeta[rows.size()];
        for (int i = 0; i < columns.length; i++) {
            RequestParam r = rows.get(i);
            int type = DriverMetaData.sqlType(r.get("DataType"));
            columns[i] = new ColumnMeta(i, name, r.get("ColumnName"), type, r.get("DataType"), 255, Arrays.asList(
                    "other:Encoding", r.get("other:Encoding"), "other:sourcefield", r.get("other:sourcefield"),
                    "IsKey", r.get("IsKey")));
        }
        return columns;
    }

    /**
     * A table of the server, or one of the system tables the driver answers itself.
     */
    @Override
    public TableMeta getTable(String catalog, String schema, String table) throws Exception {
        SystemTable system = SystemTable.forName(table);
        if (system != null) {
            return new TableMeta(system.getName(), system.getColumns(connection));
        }
        return super.getTable(catalog, schema, table);
    }

    @Override
    public DriverConnection getConnection() {
        return connection;
    }

    /**
     * The columns of the table a schema script of the Location folder defines, tagged other:script; null when no
     * script defines it.
     */
    private ColumnMeta[] scriptColumns(String table) throws Exception {
        List<RequestParam> rows = connection.getScriptColumns(table);
        if (rows == null) {
            return null;
        }
        ColumnMeta[] columns = new ColumnMeta[rows.size()];
        for (int i = 0; i < columns.length; i++) {
            RequestParam r = rows.get(i);
            columns[i] = new ColumnMeta(i, table, r.get("ColumnName"), DriverMetaData.sqlType(r.get("DataType")), r.get("DataType"), 255,
                    Arrays.asList("IsKey", r.get("IsKey"), "other:script", "true"));
        }
        return columns;
    }

    @Override
    public TableSource openTableSource() {
        return new HBaseTableSource(connection, this);
    }

    @Override
    public String getProperty(String name) {
        return connection.getProperty(name);
    }

    @Override
    public ProviderSettings getSettings() {
        return new ProviderSettings(connection);
    }
}

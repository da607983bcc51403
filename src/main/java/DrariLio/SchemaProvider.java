package DrariLio;

import java.util.Hashtable;

/**
 * The tables, columns and settings of the connection a statement runs on.
 */
abstract class SchemaProvider {

    private final Hashtable<String, TableMeta> tables = new Hashtable<String, TableMeta>();

    /**
     * Reads the columns of a table from the data source; null when the table does not exist.
     */
    protected abstract ColumnMeta[] loadColumns(String catalog, String schema, String table) throws Exception;

    /**
     * Where the queries planned for the sources of a statement are run.
     */
    public abstract TableSource openTableSource();

    /**
     * The driver connection the schema belongs to.
     */
    public abstract DriverConnection getConnection();

    /**
     * A connection property, or null.
     */
    public abstract String getProperty(String name);

    public boolean getBoolean(String name, boolean dflt) {
        String v = getProperty(name);
        return v == null || v.length() == 0 ? dflt : "true".equalsIgnoreCase(v) || "1".equals(v) || "yes".equalsIgnoreCase(v);
    }

    public boolean getOption(SchemaOption option, boolean dflt) {
        return getBoolean(option.name(), dflt);
    }

    /**
     * The table of that name, or null when the data source has none.
     */
    public TableMeta getTable(String catalog, String schema, String table) throws Exception {
        if (Strings.isDummyTable(table)) {
            return new TableMeta(table, DefaultSchema.getInstance().getDummyColumns());
        }
        String key = catalog + "." + schema + "." + String.valueOf(table).toLowerCase();
        TableMeta meta = tables.get(key);
        if (meta == null) {
            ColumnMeta[] columns = loadColumns(catalog, schema, table);
            if (columns == null) {
                return null;
            }
            String name = columns.length > 0 && columns[0].getTable() != null ? columns[0].getTable() : table;
            meta = new TableMeta(name, columns);
            tables.put(key, meta);
        }
        return meta;
    }

    /**
     * The columns of a table; none when the table does not exist.
     */
    public ColumnMeta[] getColumns(String catalog, String schema, String table) throws Exception {
        TableMeta meta = getTable(catalog, schema, table);
        return meta == null ? new ColumnMeta[0] : meta.getColumns();
    }

    /**
     * The tables of the FROM clause of a query, by lower-case name.
     */
    public Hashtable<String, TableMeta> getReferencedTables(JoinNode query) throws Exception {
        Hashtable<String, TableMeta> found = new Hashtable<String, TableMeta>();
        for (ColumnRef cr = query.getFromAlias(); cr != null; cr = cr.getJoinRef() == null ? null : cr.getJoinRef().getNext()) {
            TableMeta meta = cr.isBaseTable() ? getTable(cr.getCatalog(), cr.getSchema(), cr.getTable()) : null;
            if (meta != null) {
                found.put(cr.getTable().toLowerCase(), meta);
            }
        }
        return found;
    }

    /**
     * The SQL dialect of the data source; HBase has none.
     */
    public String getDialect() {
        return null;
    }

    /**
     * The schema unqualified names are read in; HBase has one.
     */
    public String getQualifierContext() {
        return null;
    }

    /**
     * How SqlStatement.resolveAliases names the items of a query; no options are defined.
     */
    public int getAliasOptions() {
        return 0;
    }

    public SchemaSession getSession() {
        return openSession(null);
    }

    public SchemaSession openSession(Object context) {
        return new SchemaSession(this);
    }

    /**
     * The connection settings the API scripts run with.
     */
    public abstract ProviderSettings getSettings();

    public boolean getBoolean(ProviderProperty property, boolean dflt) {
        return getSettings().getBoolean(property, dflt);
    }
}

/*
 * Gives the database back ends a shared JDBC layer. ensureConnection opens one Connection lazily
 * from the Url setting and a driver factory, and on each new connection it builds the SQL
 * generator and the metadata options that formatTableName and supportsMerge read. Each catalogue
 * reader wraps a DatabaseMetaData result in a ResultReader, turns each row into an info object and
 * closes the reader in a finally block; an override can pass rows of its own query to the same
 * read methods. Statements go through prepare, which binds parameters by position, and SQL errors
 * are rethrown through translate with the code mapped by translateErrorCode. Type mapping rests on
 * the overridable getTypeInfo, mapJdbcType and normalizeType, which are empty or identity by
 * default.
 */
package DrariLio;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The generic JDBC data access layer its back ends (MariaDbDataAccess, SqlAnywhereDataAccess,
 * SqlServerDataAccess) extend. It connects through the driver a back end names, with the URL it builds
 * from the connection settings; lists catalogs, schemas, tables, columns, procedures and keys through
 * DatabaseMetaData; runs SQL with parameters; reads and converts values; and maps generic types to the
 * back end's type catalogue (getTypeInfo).
 */
public abstract class JdbcDataAccess implements DataTypeResolver {

    /**
     * The settings this instance was built from. Its options map supplies url, driverfile,
     * converttimestamps and verbosity, and the whole map is passed to the driver factory's
     * connect.
     */
    protected final DataAccessConnection connectionSettings;
    /**
     * Null until ensureConnection runs, and null again after close; the public catalogue and
     * statement methods call ensureConnection before they touch it.
     */
    protected Connection jdbcConnection;
    protected ConnectionOptions connectionOptions;
    /**
     * Set by ensureConnection from the connected driver's metadata, so it is null before the first
     * connect.
     */
    protected SqlDialect sqlGenerator;
    /** Timestamps are read as LocalDateTime values (the ConvertTimestamps setting). */
    protected boolean convertTimestamps;
    /**
     * Also rebuilt on each new connection; formatTableName reads its useCatalogs and useSchemas
     * flags to choose which name parts to keep.
     */
    private MetaDataOptions metaDataOptions;
    private TableNameMapper dialect;
    /**
     * The ceiling for log levels, taken from the verbosity setting; log prints a message only when
     * its level is at most this value.
     */
    private final int verbosity;

    /**
     * Reads the two settings that hold for the whole object. converttimestamps counts only when it
     * equals true ignoring case, so a missing option gives false; an empty verbosity falls back to
     * "0", so by default only messages of level 0 or lower are printed.
     */
    protected JdbcDataAccess(DataAccessConnection connection) {
        this.connectionSettings = connection;
        this.convertTimestamps = "true".equalsIgnoreCase(connection.getOption("converttimestamps"));
        this.verbosity = (int) StringUtils.parseLong(StringUtils.defaultIfEmpty(connection.getOption("verbosity"), "0"));
    }

    /**
     * Makes a new ConnectionOptions on each call and keeps the latest one in the field.
     */
    public ConnectionOptions getConnectionOptions() {
        connectionOptions = new ConnectionOptions();
        return connectionOptions;
    }

    /**
     * Back ends override this name. It prefixes every log line, and through getDatabaseType it
     * names the database in error messages.
     */
    public String getProductName() {
        return "JdbcDataAccess";
    }

    public String getDatabaseType() {
        return getProductName();
    }

    /**
     * Opens the JDBC connection unless it is open: the URL from buildConnectionUrl, the driver from
     * getConnectionFactory.
     */
    public void ensureConnection() throws Exception {
        // An open connection is reused. A closed one, whether closed by close or by the driver, is
        // replaced, which also rebuilds sqlGenerator and metaDataOptions below.
        if (jdbcConnection != null && !jdbcConnection.isClosed()) {
            return;
        }
        // The same options map gives the URL and is passed whole to the factory's connect, with
        // driverfile used to pick the driver.
        HashMap<String, String> options = connectionSettings.getOptions();
        String url = buildConnectionUrl(options);
        log("Connecting with " + getProductName(), 3);
        jdbcConnection = getConnectionFactory(url, options.get("driverfile"), options).connect(url, options);
        DatabaseMetaData meta = jdbcConnection.getMetaData();
        // Both are built only after connect, because the generator needs the driver's identifier
        // quote string and product name; formatTableName and supportsMerge depend on this order
        // and call ensureConnection first.
        sqlGenerator = createSqlGenerator(meta);
        metaDataOptions = createMetaDataOptions();
    }

    /** The SQL the data access generates for the connected database; by default names quoted as its driver quotes them. */
    protected SqlDialect createSqlGenerator(DatabaseMetaData meta) throws SQLException {
        return SqlDialect.forDatabase(meta.getIdentifierQuoteString(), meta.getDatabaseProductName());
    }

    /**
     * Callers get the live connection, opened first if needed; if they close it, the next
     * ensureConnection opens a new one.
     */
    public Connection getConnection() throws Exception {
        ensureConnection();
        return jdbcConnection;
    }

    /**
     * Setting the field to null after close makes the next ensureConnection reconnect instead of
     * testing a closed handle, and a second close does nothing.
     */
    public void close() throws Exception {
        if (jdbcConnection != null) {
            jdbcConnection.close();
            jdbcConnection = null;
        }
    }

    /** The driver that opens the connection; by default the one DriverManager finds for the URL. */
    protected DriverConnectionFactory getConnectionFactory(String jdbcUrl, String jdbcDriverFile,
            HashMap<String, String> jdbcDriverParams) throws Exception {
        // This default ignores the URL, the driver file and the parameters; overrides receive them
        // to choose or load a driver.
        return new DriverConnectionFactory(null);
    }

    /** The JDBC URL; by default the Url setting. */
    protected String buildConnectionUrl(HashMap<String, String> options) throws Exception {
        // The Url setting is returned unchanged. A null or empty Url stops the connect with a
        // JsonException that names getDatabaseType.
        String url = options.get("url");
        if (StringUtils.isEmpty(url)) {
            throw new JsonException(getDatabaseType(), "You must provide a JDBC URL to connect.");
        }
        return url;
    }

    /**
     * formatTableName reads useCatalogs and useSchemas from this object to decide whether a table
     * name keeps its catalog and its schema.
     */
    protected MetaDataOptions createMetaDataOptions() {
        return new MetaDataOptions(this, true, true);
    }

    /** The dialect that maps names and types of statements for this database. */
    protected TableNameMapper createDialect() {
        return new TableNameMapper(this, true, true);
    }

    /**
     * Lazy: createDialect runs only on the first call, and later calls return that same instance.
     */
    public TableNameMapper getDialect() {
        if (dialect == null) {
            dialect = createDialect();
        }
        return dialect;
    }

    /**
     * Example: with verbosity 3 the connect message (level 3) prints but statement text (level 4)
     * does not. Lines go to standard error, prefixed with the product name.
     */
    protected void log(String message, int level) {
        if (level <= verbosity) {
            System.err.println("[" + getProductName() + "] " + message);
        }
    }

    /**
     * The pattern is formatted with the arguments before the level check, so the formatting work
     * is done even when nothing prints.
     */
    protected void log(int level, String pattern, Object[] args) {
        log(ErrorMessages.format(pattern, args), level);
    }

    /**
     * Each catalog row becomes one CatalogInfo, named by getCatalogName.
     */
    public CatalogInfo[] getCatalogs() throws Exception {
        ensureConnection();
        return readCatalogs(new ResultReader(jdbcConnection.getMetaData().getCatalogs()));
    }

    /**
     * The reader is closed in finally, so it is released even when a row fails to read; the array
     * keeps the driver's row order.
     */
    protected CatalogInfo[] readCatalogs(ResultReader reader) throws Exception {
        List<CatalogInfo> list = new ArrayList<CatalogInfo>();
        try {
            while (reader.next()) {
                list.add(new CatalogInfo(getCatalogName(reader)));
            }
        } finally {
            reader.close();
        }
        return list.toArray(new CatalogInfo[0]);
    }

    /**
     * Overridable, so a back end can take the catalog name from another column.
     */
    protected String getCatalogName(ResultReader reader) throws Exception {
        return reader.getString("TABLE_CAT");
    }

    public SchemaInfo[] getSchemas(String catalog) throws Exception {
        ensureConnection();
        // No schema filter is passed, so every row the driver returns is kept; a null catalog asks
        // JDBC for the schemas of all catalogs.
        return readSchemas(new ResultReader(jdbcConnection.getMetaData().getSchemas(catalog, null)), null);
    }

    /** The schema rows (TABLE_SCHEM, and TABLE_CATALOG or TABLE_CAT); a schema filter keeps the rows of that name. */
    protected SchemaInfo[] readSchemas(ResultReader reader, String schemaFilter) throws Exception {
        List<SchemaInfo> list = new ArrayList<SchemaInfo>();
        try {
            while (reader.next()) {
                String schema = reader.getString("TABLE_SCHEM");
                // When TABLE_CATALOG reads null, TABLE_CAT is used for the catalog in the
                // constructor call below.
                String catalog = reader.getString("TABLE_CATALOG");
                // The filter compares ignoring case, so filter dbo keeps both DBO and dbo; a null
                // filter keeps every row.
                if (schemaFilter == null || schemaFilter.equalsIgnoreCase(schema)) {
                    list.add(new SchemaInfo(catalog != null ? catalog : reader.getString("TABLE_CAT"), schema));
                }
            }
        } finally {
            reader.close();
        }
        return list.toArray(new SchemaInfo[0]);
    }

    /** Tables and views; types null gives both, else the ones of "TABLE" and "VIEW" it names. */
    public TableInfo[] getTablesWithTypes(String catalog, String schema, String table, String[] types) throws Exception {
        ensureConnection();
        List<TableInfo> list = new ArrayList<TableInfo>();
        // At most two metadata queries run, tables first and views second, so the result lists all
        // tables before any view.
        if (types == null || StringUtils.contains(types, "TABLE")) {
            list.addAll(Arrays.asList(getTables(catalog, schema, table, true)));
        }
        if (types == null || StringUtils.contains(types, "VIEW")) {
            list.addAll(Arrays.asList(getTables(catalog, schema, table, false)));
        }
        return list.toArray(new TableInfo[0]);
    }

    protected TableInfo[] getTables(String catalog, String schema, String table, boolean isTableOnly) throws Exception {
        // Asks the driver for exactly one table type; the same flag, negated, marks each result as
        // a view.
        return readTables(new ResultReader(jdbcConnection.getMetaData().getTables(catalog, schema, table,
                new String[] { isTableOnly ? "TABLE" : "VIEW" })), catalog, schema, isTableOnly);
    }

    protected TableInfo[] readTables(ResultReader reader, String catalog, String schema, boolean isTableOnly) throws Exception {
        List<TableInfo> list = new ArrayList<TableInfo>();
        try {
            while (reader.next()) {
                // Catalog and schema are taken from each row rather than from the arguments;
                // !isTableOnly sets the view flag.
                list.add(new TableInfo(reader.getString("TABLE_CAT"), reader.getString("TABLE_SCHEM"),
                        reader.getString("TABLE_NAME"), !isTableOnly));
            }
        } finally {
            reader.close();
        }
        return list.toArray(new TableInfo[0]);
    }

    /** The columns of a table in their order, tagged IsKey true for the primary key's columns. */
    public ColumnMeta[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        ensureConnection();
        // Primary key columns are read first, through a separate metadata call whose reader is
        // closed before the column rows are opened. Names are kept as the driver spells them and
        // contains compares exactly, so the IsKey tag needs both calls to give the same case.
        List keys = new ArrayList();
        for (PrimaryKeyInfo key : getPrimaryKeys(catalog, schema, table)) {
            keys.add(key.getColumnName());
        }
        return readColumns(new ResultReader(jdbcConnection.getMetaData().getColumns(catalog, schema, table, column)),
                keys, catalog, schema, table);
    }

    protected ColumnMeta[] readColumns(ResultReader reader, List keys, String catalog, String schema, String table) throws Exception {
        List<ColumnMeta> list = new ArrayList<ColumnMeta>();
        try {
            while (reader.next()) {
                String name = reader.getString("COLUMN_NAME");
                // mapJdbcType lets a back end remap the driver's type code; the mapped code then
                // decides searchability and the Java class name below.
                int type = mapJdbcType(reader.getInt("DATA_TYPE"));
                int size = reader.getInt("COLUMN_SIZE");
                // list.size() before the add gives each column its zero-based position in the
                // driver's order: 0, 1, 2 and so on. IS_AUTOINCREMENT counts only when it is
                // exactly YES, so NO, empty or null give false.
                list.add(new ColumnMeta(list.size(), reader.getString("TABLE_CAT"), reader.getString("TABLE_SCHEM"),
                        reader.getString("TABLE_NAME"), null, name, name, type, reader.getString("TYPE_NAME"), size,
                        reader.getInt("DECIMAL_DIGITS"), size, reader.getInt("NULLABLE"),
                        "YES".equals(reader.getString("IS_AUTOINCREMENT")), true, DataTypeResolver.isSearchable(type),
                        true, false, false, true, SqlTypes.getClassName(type),
                        Arrays.asList("IsKey", String.valueOf(keys.contains(name)))));
            }
        } finally {
            reader.close();
        }
        return list.toArray(new ColumnMeta[0]);
    }

    public ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
        ensureConnection();
        // The procedure pattern goes both to the driver and to readProcedures, which keeps only
        // rows whose name equals it ignoring case.
        return readProcedures(new ResultReader(jdbcConnection.getMetaData().getProcedures(catalog, schema, procedure)),
                catalog, schema, procedure);
    }

    /** Procedure (or function) rows; a name keeps the rows of that name. */
    protected ProcedureInfo[] readProcedures(ResultReader reader, String catalog, String schema, String name) throws Exception {
        List<ProcedureInfo> list = new ArrayList<ProcedureInfo>();
        try {
            while (reader.next()) {
                String procedure = reader.getString("PROCEDURE_NAME");
                // Rows from JDBC's getFunctions name the routine in FUNCTION_NAME, so that column
                // is read when PROCEDURE_NAME is null; this one reader serves both getProcedures
                // and getFunctions.
                procedure = procedure != null ? procedure : reader.getString("FUNCTION_NAME");
                if (name == null || name.equalsIgnoreCase(procedure)) {
                    // Catalog and schema come from the arguments, not from the row, so a null
                    // argument stays null in every result.
                    list.add(new ProcedureInfo(catalog, schema, procedure));
                }
            }
        } finally {
            reader.close();
        }
        return list.toArray(new ProcedureInfo[0]);
    }

    public ProcedureParameterInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception {
        ensureConnection();
        // The null column pattern asks for every parameter and result column of the matching
        // procedures.
        return readProcedureParameters(new ResultReader(jdbcConnection.getMetaData().getProcedureColumns(catalog,
                schema, procedure, null)), catalog, schema, procedure);
    }

    protected ProcedureParameterInfo[] readProcedureParameters(ResultReader reader, String catalog, String schema,
            String name) throws Exception {
        List<ProcedureParameterInfo> list = new ArrayList<ProcedureParameterInfo>();
        try {
            while (reader.next()) {
                String procedure = reader.getString("PROCEDURE_NAME");
                procedure = procedure != null ? procedure : reader.getString("FUNCTION_NAME");
                if (name == null || name.equalsIgnoreCase(procedure)) {
                    // COLUMN_TYPE is JDBC's parameter kind, such as in, out or return value;
                    // DATA_TYPE passes through mapJdbcType as table columns do.
                    list.add(new ProcedureParameterInfo(procedure, reader.getString("COLUMN_NAME"),
                            reader.getInt("COLUMN_TYPE"), mapJdbcType(reader.getInt("DATA_TYPE")), reader.getString("TYPE_NAME")));
                }
            }
        } finally {
            reader.close();
        }
        return list.toArray(new ProcedureParameterInfo[0]);
    }

    public ProcedureInfo[] getFunctions(String catalog, String schema, String function) throws Exception {
        ensureConnection();
        // Functions reuse the procedure readers; only the metadata call differs.
        return readProcedures(new ResultReader(jdbcConnection.getMetaData().getFunctions(catalog, schema, function)),
                catalog, schema, function);
    }

    public ProcedureParameterInfo[] getFunctionColumns(String catalog, String schema, String function) throws Exception {
        ensureConnection();
        return readProcedureParameters(new ResultReader(jdbcConnection.getMetaData().getFunctionColumns(catalog,
                schema, function, null)), catalog, schema, function);
    }

    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        ensureConnection();
        ResultReader reader = new ResultReader(jdbcConnection.getMetaData().getPrimaryKeys(catalog, schema, table));
        List<PrimaryKeyInfo> list = new ArrayList<PrimaryKeyInfo>();
        try {
            while (reader.next()) {
                // One row per key column. KEY_SEQ is the column's position in a composite key,
                // counted from 1, and the rows keep the driver's order, which JDBC defines as by
                // column name.
                list.add(new PrimaryKeyInfo(reader.getInt("KEY_SEQ"), reader.getString("PK_NAME"), reader.getString("TABLE_CAT"),
                        reader.getString("TABLE_SCHEM"), reader.getString("TABLE_NAME"), reader.getString("COLUMN_NAME"), null));
            }
        } finally {
            reader.close();
        }
        return list.toArray(new PrimaryKeyInfo[0]);
    }

    /**
     * The foreign key columns of a table (keyDirection 1: the keys the table holds), or those that reference it.
     */
    public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int keyDirection) throws Exception {
        ensureConnection();
        DatabaseMetaData meta = jdbcConnection.getMetaData();
        // Any keyDirection other than 1 reads the exported keys, that is, the keys of other tables
        // that point at this one.
        ResultReader reader = new ResultReader(keyDirection == 1 ? meta.getImportedKeys(catalog, schema, table)
                : meta.getExportedKeys(catalog, schema, table));
        List<ForeignKeyInfo> list = new ArrayList<ForeignKeyInfo>();
        try {
            while (reader.next()) {
                // Each row is one column pair of a key, so a two-column key gives two entries,
                // with KEY_SEQ 1 and 2.
                list.add(new ForeignKeyInfo(reader.getInt("KEY_SEQ"), reader.getString("PKTABLE_CAT"),
                        reader.getString("PKTABLE_SCHEM"), reader.getString("PKTABLE_NAME"), reader.getString("PKCOLUMN_NAME"),
                        reader.getString("FKTABLE_CAT"), reader.getString("FKTABLE_SCHEM"), reader.getString("FKTABLE_NAME"),
                        reader.getString("FKCOLUMN_NAME"), reader.getString("PK_NAME"), reader.getString("FK_NAME"),
                        reader.getInt("DEFERRABILITY"), null));
            }
        } finally {
            reader.close();
        }
        return list.toArray(new ForeignKeyInfo[0]);
    }

    protected ServerVersion getServerVersion() throws Exception {
        ensureConnection();
        DatabaseMetaData meta = jdbcConnection.getMetaData();
        // Only the major and minor numbers are read; a server at 10.5.x gives major 10 and minor
        // 5.
        return new ServerVersion(meta.getDatabaseMajorVersion(), meta.getDatabaseMinorVersion());
    }

    static class ServerVersion {
        final int major;
        final int minor;

        ServerVersion(int major, int minor) {
            this.major = major;
            this.minor = minor;
        }
    }

    /** The type catalogue of the database, DataTypeInfo entries; empty by default. */
    protected Vector getTypeInfo() {
        // A new empty Vector, so without an override mapType finds no entry and returns the type
        // name it was given.
        return new Vector();
    }

    /** The data type a column of the given java.sql.Types code is read as. */
    protected int mapJdbcType(int type) {
        return type;
    }

    /** The java.sql.Types code values of a data type are converted to. */
    protected int normalizeType(int type) {
        return type;
    }

    /**
     * The database's type for a generic type: the entry of getTypeInfo for the type (by java.sql.Types code or
     * by generic name) with the smallest maximum size that holds length, its createFormat filled in with the
     * length, or the precision and scale (else their defaults).
     */
    public String mapType(String typeName, int length, int precision, int scale, boolean searchable) throws Exception {
        // getTypeCode turns the generic name into a java.sql.Types code. Types.OTHER means there
        // is no code, and matching then falls back to the entry's generic or JDBC type name,
        // ignoring case.
        int code = DataTypeResolver.getTypeCode(typeName);
        DataTypeInfo best = null;
        for (Object o : getTypeInfo()) {
            DataTypeInfo t = (DataTypeInfo) o;
            boolean sameType = code != Types.OTHER ? t.dataType == code
                    : typeName.equalsIgnoreCase(t.genericTypeName) || typeName.equalsIgnoreCase(t.jdbcTypeName);
            // Keeps the entry whose maxPrecision is the smallest that is still at least length; a
            // length of 0 or less accepts any size. Example: with entries of 255 and 65535, length
            // 1000 picks 65535 and length 100 picks 255. When two sizes are equal, the earlier
            // entry stays.
            if (sameType && (length <= 0 || t.maxPrecision() >= length)
                    && (best == null || t.maxPrecision() < best.maxPrecision())) {
                best = t;
            }
        }
        // When no entry fits, for instance because length is above every maxPrecision, the generic
        // type name itself is the result.
        if (best == null) {
            return typeName;
        }
        // The parameter names come from createParams split on commas. Without createParams, a {0}
        // in createFormat stands for one length parameter; otherwise the format takes no
        // parameters.
        String[] names = best.createParams != null ? best.createParams.split(",")
                : best.createFormat.contains("{0}") ? new String[] { "length" } : new String[0];
        String[] values = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            String name = names[i].trim();
            if (name.equals("length")) {
                // Length falls back to the entry's maximum and precision to its default; any
                // parameter name other than these two is filled as a scale.
                values[i] = String.valueOf(length > 0 ? length : best.maxPrecision());
            } else if (name.equals("precision")) {
                values[i] = precision > 0 ? String.valueOf(precision) : best.defaultPrecision;
            } else {
                // A scale is used only together with a positive precision, so scale 2 with
                // precision 0 still takes defaultScale. Example: createParams precision,scale with
                // precision 10 and scale 2 gives the values 10 and 2 for the format.
                values[i] = scale >= 0 && precision > 0 ? String.valueOf(scale) : best.defaultScale;
            }
        }
        return StringUtils.format(best.createFormat, values);
    }

    /** A value as a parameter of the given data type takes it. */
    public Object convertValue(Object value, int dataType, int jdbcType) throws Exception {
        // Null stays null for every type, before any conversion.
        if (value == null) {
            return null;
        }
        switch (normalizeType(dataType)) {
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.TINYINT:
            // Numbers are narrowed and other values are parsed from their trimmed text: " 42 "
            // becomes 42, a Double 4.7 becomes 4, and text that is not an integer throws
            // NumberFormatException.
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
        case Types.BIGINT:
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
        case Types.DECIMAL:
        case Types.NUMERIC:
            // Non-BigDecimal values are parsed from their text, so a Double 0.1 becomes BigDecimal
            // 0.1, as its toString reads, rather than the exact binary fraction.
            return value instanceof BigDecimal ? value : new BigDecimal(value.toString().trim());
        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.REAL:
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
        case Types.BOOLEAN:
        case Types.BIT:
            // Values that are not Boolean go through StringUtils.toBoolean, with false as its
            // fallback.
            return value instanceof Boolean ? value : StringUtils.toBoolean(value, false);
        case Types.TIMESTAMP:
            // Text must be in JDBC timestamp escape form, yyyy-mm-dd hh:mm:ss with an optional
            // fraction; Timestamp.valueOf throws IllegalArgumentException for anything else.
            return value instanceof Timestamp ? value : Timestamp.valueOf(value.toString().trim());
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            // Any value, including a number, becomes its toString text.
            return value.toString();
        default:
            // Other types, such as dates or binary values, pass through unchanged.
            return value;
        }
    }

    /** The value of column index (from 0) of the current row. */
    protected Object readValue(ResultSet reader, int index, int type) throws Exception {
        // The index is shifted by one because JDBC counts columns from 1; wasNull, checked right
        // after the read it refers to, turns a SQL NULL into null whatever getObject returned.
        Object value = reader.getObject(index + 1);
        return reader.wasNull() ? null : value;
    }

    protected Object convertTimestamp(Timestamp time) {
        // Keeps the date and clock fields as they are, with no time zone attached.
        return time.toLocalDateTime();
    }

    /** The error code a database's error is reported with; the driver's code by default. */
    protected int translateErrorCode(int code) {
        // translate applies this to every SQLException that execute, executeQuery and readRows
        // rethrow.
        return code;
    }

    protected boolean supportsMerge() throws Exception {
        ensureConnection();
        // sqlGenerator is set only once a connection exists, so ensureConnection comes first.
        return sqlGenerator.supportsMerge();
    }

    public void mergeTable(ColumnRef destination, ColumnRef source, ColumnFilter condition) throws Exception {
        // This base class reports the operation as unsupported; a back end that supports it
        // overrides the method.
        throw new OperationNotSupportedException("The merge operation is not supported in " + getDatabaseType() + ".");
    }

    /** Creates a table like sourceTable named as templateTable. */
    public ColumnRef createTempTable(ColumnRef sourceTable, ColumnRef templateTable, boolean isTemporary, ColumnFilter script) throws Exception {
        // Unsupported by default, like merge; an override supplies the statement for its database.
        throw new OperationNotSupportedException("Creating a table like another is not supported in " + getDatabaseType() + ".");
    }

    protected String selectLastInsertId(String column, String catalog, String schema, String table) throws Exception {
        // Unsupported by default; a back end with a way to read generated ids overrides this.
        throw new OperationNotSupportedException("Reading the last inserted id is not supported in " + getDatabaseType() + ".");
    }

    /** A name without the quotes around it ("`t`", "[t]", "\"t\""). */
    protected String normalizeName(String name) {
        // Removes one pair of quotes only when the last character closes the first: [t], `t` and
        // "t" all become t, while [t" or a one-character name stays as it is.
        if (name != null && name.length() >= 2 && "`\"[".indexOf(name.charAt(0)) >= 0
                && name.charAt(name.length() - 1) == (name.charAt(0) == '[' ? ']' : name.charAt(0))) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }

    /** The table's name as statements write it: the parts that are set, quoted, joined by dots. */
    public String formatTableName(ColumnRef table) throws Exception {
        // Needs metaDataOptions and sqlGenerator, which are set only on connect.
        ensureConnection();
        // A name part is dropped when its flag is off; with useSchemas false, a schema-qualified
        // table is written with its catalog and name only.
        ColumnRef ref = ColumnRef.create(metaDataOptions.useCatalogs ? table.getCatalog() : null,
                metaDataOptions.useSchemas ? table.getSchema() : null, table.getTable()).resolve();
        // The quoter comes from the dialect that createSqlGenerator built from the driver's
        // identifier quote string.
        return TableNameWriter.create().setQuoter(sqlGenerator.getQuoter()).write(ref);
    }

    /** Runs a statement that returns no rows; timeout in seconds, 0 for none. The update count. */
    public int execute(ResponseHandler handler, QueryParameters params, int timeout) throws Exception {
        ensureConnection();
        log(handler.getQuery().getText(), 4);
        // try-with-resources closes the statement on every path. Only SQLException is translated;
        // other exceptions pass through unchanged.
        try (PreparedStatement statement = prepare(handler.getQuery().getText(), params)) {
            statement.setQueryTimeout(timeout);
            statement.execute();
            // Per JDBC, getUpdateCount is -1 when the statement produced a result set or no count.
            return statement.getUpdateCount();
        } catch (SQLException e) {
            throw translate(e);
        }
    }

    /** Runs a query; the parameters take its '?' in their order. */
    public ResultReader executeQuery(String sql, QueryParameters params) throws Exception {
        ensureConnection();
        log(sql, 4);
        // On success the statement is not closed, because the ResultReader receives it with its
        // result set and outlives this call; on failure it is closed here before rethrowing.
        PreparedStatement statement = prepare(sql, params);
        try {
            return new ResultReader(statement.executeQuery(), statement);
        } catch (SQLException e) {
            statement.close();
            throw translate(e);
        }
    }

    /** The rows of a query, each value read by readValue. */
    public List<Object[]> readRows(String sql, QueryParameters params) throws Exception {
        ensureConnection();
        log(sql, 4);
        // The statement and the result both close when the method returns, so the values are
        // copied into plain arrays first.
        try (PreparedStatement statement = prepare(sql, params); ResultSet result = statement.executeQuery()) {
            ResultSetMetaData meta = result.getMetaData();
            List<Object[]> rows = new ArrayList<Object[]>();
            while (result.next()) {
                Object[] row = new Object[meta.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    // readValue takes the zero-based index, while getColumnType counts columns
                    // from 1.
                    row[i] = readValue(result, i, meta.getColumnType(i + 1));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw translate(e);
        }
    }

    private PreparedStatement prepare(String sql, QueryParameters params) throws SQLException {
        // Parameters bind by position from 1, and null or empty params prepare the statement with
        // no bindings. Values go to setObject as they are, without convertValue.
        PreparedStatement statement = jdbcConnection.prepareStatement(sql);
        for (int i = 0; params != null && i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i).getValue());
        }
        return statement;
    }

    private SQLException translate(SQLException e) {
        // Keeps the message and SQL state, maps only the vendor code, and chains the original
        // exception as the cause so its stack is kept.
        return new SQLException(e.getMessage(), e.getSQLState(), translateErrorCode(e.getErrorCode()), e);
    }

    /** The URL without the first of the prefixes it starts with, and without the "//" after it. */
    protected String stripUrlPrefix(String url, String[] prefixes) {
        for (String prefix : prefixes) {
            if (StringUtils.startsWith(url, prefix, true)) {
                String rest = url.substring(prefix.length());
                return rest.startsWith("//") ? rest.substring(2) : rest;
            }
        }
        return url;
    }

    /** The server, port and database a JDBC URL names. */
    protected Hashtable parseConnectionInfo(String url) throws Exception {
        // Empty by default, so callers get no server, port or database unless a back end overrides
        // this.
        return new Hashtable();
    }
}

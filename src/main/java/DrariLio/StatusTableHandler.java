package DrariLio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One version of the sync status table, known by its columns: reads, writes and creates it through a
 * data access. The handlers of the versions are prototypes; open binds a copy to a table.
 */
abstract class StatusTableHandler implements Cloneable {

    static final int LATEST_VERSION = 4;

    private final int version;
    private final String[] columns;
    private JdbcDataAccess access;
    private ColumnRef table;
    private SyncLog log;

    StatusTableHandler(int version, String... columns) {
        this.version = version;
        this.columns = columns;
    }

    /** Whether a table with these columns is of this version: the same column names, in any order. */
    boolean matches(ColumnMeta[] tableColumns) {
        if (tableColumns == null || tableColumns.length != columns.length) {
            return false;
        }
        for (ColumnMeta c : tableColumns) {
            if (indexOf(c.getName()) < 0) {
                return false;
            }
        }
        return true;
    }

    StatusTableHandler open(DataAccessConnection connection, JdbcDataAccess access, ColumnRef table, SyncLog log) {
        try {
            StatusTableHandler handler = (StatusTableHandler) clone();
            handler.access = access;
            handler.table = table;
            handler.log = log;
            return handler;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean isLatest() {
        return version == LATEST_VERSION;
    }

    /** The status row of the table (and database, where this version has one; else the row is taken as the database's), or null. */
    SyncStatus readStatus(ExecutionContext context, String database, String tableName) throws Exception {
        QueryParameters params = new QueryParameters();
        String sql = "SELECT " + columnList() + " FROM " + access.formatTableName(table) + where(params, database, tableName);
        List<Object[]> rows = access.readRows(sql, params);
        if (rows.isEmpty()) {
            return null;
        }
        Object[] row = rows.get(0);
        SyncStatus status = new SyncStatus();
        status.tableName = (String) value(row, "TableName");
        status.databaseName = indexOf("DatabaseName") < 0 ? database : (String) value(row, "DatabaseName");
        status.lastSyncTime = value(row, "LastSyncTime");
        Object count = value(row, "RowsSynced");
        status.rowsSynced = count == null ? null : ((Number) count).longValue();
        status.lastError = (String) value(row, "LastError");
        return status;
    }

    /** Drops the backup table this handler is open on, so that a new backup can take its name. */
    void dropExistingBackup() throws Exception {
        run("DROP TABLE " + access.formatTableName(table), null);
        log("Dropped the old backup " + table.getTable() + ".");
    }

    /** Creates the table of this version, in place of a table of that name. */
    void createTable() throws Exception {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + access.formatTableName(table) + " (");
        for (int i = 0; i < columns.length; i++) {
            ColumnTypeRef type = access.getDialect().rewriteTypeRef(new ColumnTypeRef(typeOf(columns[i]),
                    columns[i].equals("LastError") ? "2000" : "255", ""));
            sql.append(i == 0 ? "" : ", ").append(quote(columns[i])).append(' ')
                    .append(ColumnTypes.render(type.typeName, type.size, type.scale));
        }
        run("DROP TABLE IF EXISTS " + access.formatTableName(table), null);
        run(sql.append(")").toString(), null);
        log("Created " + table.getTable() + " (version " + version + ").");
    }

    void insertRow(SyncStatus status) throws Exception {
        QueryParameters params = new QueryParameters();
        run("INSERT INTO " + access.formatTableName(table) + " (" + columnList() + ") VALUES (" + bind(status, params, false) + ")", params);
    }

    /** Sets the row of the status's table (and database, where this version has one) to the status. */
    void updateRow(SyncStatus status) throws Exception {
        QueryParameters params = new QueryParameters();
        run("UPDATE " + access.formatTableName(table) + " SET " + bind(status, params, true) + where(params, status.databaseName, status.tableName), params);
    }

    // Adds the status's value of each column as a parameter; gives "?" (or "column = ?" when named) for each.
    private String bind(SyncStatus status, QueryParameters params, boolean named) throws Exception {
        Object[] values = { status.tableName, status.databaseName, status.lastSyncTime, status.rowsSynced, status.lastError };
        List<String> all = Arrays.asList("TableName", "DatabaseName", "LastSyncTime", "RowsSynced", "LastError");
        StringBuilder marks = new StringBuilder();
        for (String column : columns) {
            int type = DataTypeResolver.getTypeCode(typeOf(column));
            params.add(new QueryParameter(column, access.convertValue(values[all.indexOf(column)], type, type)));
            marks.append(marks.length() == 0 ? "" : ", ").append(named ? quote(column) + " = ?" : "?");
        }
        return marks.toString();
    }

    private String where(QueryParameters params, String database, String tableName) {
        params.add(new QueryParameter("TableName", tableName));
        if (indexOf("DatabaseName") < 0) {
            return " WHERE " + quote("TableName") + " = ?";
        }
        params.add(new QueryParameter("DatabaseName", database));
        return " WHERE " + quote("TableName") + " = ? AND " + quote("DatabaseName") + " = ?";
    }

    private void run(String sql, QueryParameters params) throws Exception {
        access.execute(new ResponseHandler(new SqlStatement(sql, null, ParseState.UNPARSED), 1), params, 0);
    }

    private String columnList() {
        List<String> quoted = new ArrayList<String>();
        for (String column : columns) {
            quoted.add(quote(column));
        }
        return String.join(", ", quoted);
    }

    private String quote(String column) {
        return access.sqlGenerator.getQuoter().quote(column);
    }

    private Object value(Object[] row, String column) {
        int i = indexOf(column);
        return i < 0 ? null : row[i];
    }

    private int indexOf(String column) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equalsIgnoreCase(column)) {
                return i;
            }
        }
        return -1;
    }

    private static String typeOf(String column) {
        switch (column) {
        case "LastSyncTime":
            return "TIMESTAMP";
        case "RowsSynced":
            return "BIGINT";
        default:
            return "VARCHAR";
        }
    }

    private void log(String message) {
        if (log != null) {
            log.log(message);
        }
    }
}

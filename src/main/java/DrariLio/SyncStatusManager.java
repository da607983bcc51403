/*
 * Keeps the sync status row for a database and table in a status table that may be in one of
 * several column layouts. Each layout has a handler; findHandler opens the first one whose columns
 * match the live table. updateStatus uses that to decide whether an old-layout table must first be
 * copied into the backup table, and reads the row from the backup. writeStatus then writes into a
 * latest-layout table, creating it in the default layout when no handler is passed.
 */
package DrariLio;

public class SyncStatusManager {
    private static String STATUS_TABLE_NAME = "CDATA_SYNC_STATUS";
    private static String STATUS_BACKUP_TABLE_NAME = "CDATA_SYNC_STATUS_BACKUP";
    
    /**
     * Ordered with the default layout at index 0: findHandler returns the first match, and
     * getDefaultHandler takes index 0 for new tables.
     */
    private static StatusTableHandler[] handlers = {
        new StatusTableHandlerV4(),
        new StatusTableHandlerV3(),
        new StatusTableHandlerV2(),
        new StatusTableHandlerV1()
    };
    
    private DataAccessConnection connection;
    private JdbcDataAccess dataAccess;
    
    private ColumnRef statusTable;
    private ColumnRef backupTable;
    
    private SyncLog logger;
    
    public SyncStatusManager(DataAccessConnection connection, JdbcDataAccess dataAccess, SyncLog logger) {
        this.connection = connection;
        this.logger = logger;
        this.dataAccess = dataAccess;
        
        String catalog = this.connection.getCatalog();
        String schema = this.connection.getSchema();
        
        // Both tables are looked up in the connection's current catalog and schema.
        this.statusTable = ColumnRef.create(catalog, schema, STATUS_TABLE_NAME).resolve();
        this.backupTable = ColumnRef.create(catalog, schema, STATUS_BACKUP_TABLE_NAME).resolve();
    }
    
    public int updateStatus(ExecutionContext executionContext, String database, String table)
            throws Exception {
        int changes = 0;
        
        SyncStatus status;
        StatusTableHandler handler = findHandler(this.statusTable);
        StatusTableHandler backupHandler;
        // With no readable status table, a row found in the backup is written through a null
        // handler, so writeStatus creates the table in the default layout first.
        if (handler == null) {
            // No status table: take the status from the backup table.
            backupHandler = findHandler(this.backupTable);
            if (backupHandler != null) {
                try {
                    status = backupHandler.readStatus(executionContext, database, table);
                }
                catch (Exception e) {
                    throw new Exception("Unable to query the status table.", e);
                }
                
                if (status != null) {
                    try {
                        changes = this.writeStatus(handler, status, executionContext, database, table);
                    }
                    catch (Exception e) {
                        throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", e);
                    }
                }
            }
        }
        else if (handler.isLatest()){
            // A status table already in the latest layout still takes any row found in the backup;
            // with no backup nothing is written and 0 is returned.
            backupHandler = findHandler(this.backupTable);
            if (backupHandler != null) {
                // The status table is the latest version, so nothing needs to be backed up.
                try {
                    status = backupHandler.readStatus(executionContext, database, table);
                }
                catch (Exception e) {
                    throw new Exception("Unable to query the status table.", e);
                }
                
                if (status != null) {
                    try {
                        changes = this.writeStatus(handler, status, executionContext, database, table);
                    }
                    catch (Exception e) {
                        throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", e);
                    }
                }
            }
        }
        else {
            backupHandler = findHandler(this.backupTable);
            if (backupHandler != null) {
                // Any existing backup is dropped first so the old table can be copied in its
                // place.
                backupHandler.dropExistingBackup();
                backupHandler = null;
            }
            
            try {
                backupHandler = upgradeTable(handler);
                // Clearing the handler sends the later write down writeStatus's create-and-insert
                // path.
                handler = null;
            }
            catch (Exception e) {
                throw new Exception("Failed to backup the old status row.", e);
            }
            
            try {
                // The row is read back from the backup through the old-layout handler opened on
                // it.
                status = backupHandler.readStatus(executionContext, database, table);
            }
            catch (Exception e) {
                throw new Exception("Unable to query the status table.", e);
            }
            
            if (status != null) {
                try {
                    changes = this.writeStatus(handler, status, executionContext, database, table);
                }
                catch (Exception e) {
                    throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", e);
                }
            }
        }
        
        return changes;
    }
    
    public boolean needsUpgrade() {
        StatusTableHandler handler = this.findHandler(this.statusTable);
        return (handler != null && !handler.isLatest());
    }
    
    static StatusTableHandler getDefaultHandler() {
        return handlers[0];
    }
    
    private StatusTableHandler findHandler(ColumnRef table) {
        ColumnMeta[] columns;
        try {
            columns = this.dataAccess.getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
        }
        catch (Exception e) {
            // Any failure while reading the column metadata counts as no handler.
            return null;
        }
        
        for (StatusTableHandler handler : handlers) {
            if (handler.matches(columns)) {
                // The matching handler is opened on the given table, so one layout class can serve
                // both the status and backup tables.
                return handler.open(this.connection, this.dataAccess, table, this.logger);
            }
        }
        
        return null;
    }
    
    private int writeStatus(StatusTableHandler handler, SyncStatus status,
            ExecutionContext executionContext, String database, String table) throws Exception {
        if (handler == null){
            StatusTableHandler defaultHandler = SyncStatusManager.getDefaultHandler().open(this.connection,
                    this.dataAccess,
                    this.statusTable,
                    this.logger);
            
            defaultHandler.createTable();
            defaultHandler.insertRow(status);
        }
        else if (!handler.isLatest()) {
            // Writes go only to a latest-layout table; an older layout here is reported as an
            // internal error.
            throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table is not the latest version.");
        }
        else if (handler.readStatus(executionContext, database, table) != null) {
            handler.updateRow(status);
        }
        else {
            handler.insertRow(status);
        }
        
        return 1;
    }
    
    private StatusTableHandler upgradeTable(StatusTableHandler handler) throws Exception {
        if (handler == null){
            throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table does not exist.");
        }
        else if (handler.isLatest()) {
            throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table is already the latest version.");
        }
        else {
            // Copies the status table into the backup and opens the old-layout handler on the
            // copy.
            TableCopier.copyTable(this.dataAccess, this.statusTable, this.backupTable);
            return handler.open(this.connection, this.dataAccess, this.backupTable, this.logger);
        }
    }
}

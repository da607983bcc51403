package DrariLio;

/**
 * The sync status of a table: when it was last synced, how many rows, and the last error; a status
 * table of an older version has only some of these.
 */
class SyncStatus {
    String tableName;
    String databaseName;
    Object lastSyncTime;
    Long rowsSynced;
    String lastError;
}

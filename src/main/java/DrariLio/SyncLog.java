package DrariLio;

/**
 * Receives what the sync status handling does to the status tables.
 */
interface SyncLog {
    void log(String message);
}

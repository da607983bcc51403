/*
 * Version 4, the latest, adds LastError, created with size 2000, to version 3.
 */
package DrariLio;

class StatusTableHandlerV4 extends StatusTableHandler {

    StatusTableHandlerV4() {
        super(4, "TableName", "DatabaseName", "LastSyncTime", "RowsSynced", "LastError");
    }
}

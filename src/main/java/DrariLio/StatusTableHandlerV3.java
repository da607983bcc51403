/*
 * Version 3 adds RowsSynced, a BIGINT count, to the version 2 columns.
 */
package DrariLio;

class StatusTableHandlerV3 extends StatusTableHandler {

    StatusTableHandlerV3() {
        super(3, "TableName", "DatabaseName", "LastSyncTime", "RowsSynced");
    }
}

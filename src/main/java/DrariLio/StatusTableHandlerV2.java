/*
 * Version 2 adds DatabaseName, so rows are keyed by table and database.
 */
package DrariLio;

class StatusTableHandlerV2 extends StatusTableHandler {

    StatusTableHandlerV2() {
        super(2, "TableName", "DatabaseName", "LastSyncTime");
    }
}

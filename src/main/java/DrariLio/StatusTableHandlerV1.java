/*
 * Version 1 of the status table: the table name and last sync time only.
 */
package DrariLio;

class StatusTableHandlerV1 extends StatusTableHandler {

    StatusTableHandlerV1() {
        super(1, "TableName", "LastSyncTime");
    }
}

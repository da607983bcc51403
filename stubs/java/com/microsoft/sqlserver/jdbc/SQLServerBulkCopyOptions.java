/*
 * Stand-in for the options of SQL Server's bulk copy (com.microsoft.sqlserver.jdbc.SQLServerBulkCopyOptions
 * of the SQL Server JDBC driver); see SQLServerBulkCopy.
 */
package com.microsoft.sqlserver.jdbc;

public class SQLServerBulkCopyOptions {

    int timeout;
    int batchSize;

    public void setBulkCopyTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }
}

/*
 * Stand-in for SQL Server's bulk copy (com.microsoft.sqlserver.jdbc.SQLServerBulkCopy of the SQL Server JDBC
 * driver), which needs a SQL Server: it copies the rows of a ResultSet into the destination table with
 * batched INSERTs through the JDBC connection it is given (any database's).
 */
package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class SQLServerBulkCopy implements AutoCloseable {

    private final Connection connection;
    private final List<String[]> mappings = new ArrayList<>();
    private SQLServerBulkCopyOptions options = new SQLServerBulkCopyOptions();
    private String destination;

    public SQLServerBulkCopy(Connection connection) {
        this.connection = connection;
    }

    public void setDestinationTableName(String destination) {
        this.destination = destination;
    }

    public void setBulkCopyOptions(SQLServerBulkCopyOptions options) {
        this.options = options;
    }

    public void addColumnMapping(String sourceColumn, String destinationColumn) {
        mappings.add(new String[] { sourceColumn, destinationColumn });
    }

    /** Copies every row; without mappings the source's columns go to the destination's by position. */
    public void writeToServer(ResultSet rows) throws SQLException {
        List<String[]> columns = new ArrayList<>(mappings);
        try (Statement st = connection.createStatement(); ResultSet none = st.executeQuery("SELECT * FROM " + destination + " WHERE 1 = 0")) {
            for (int i = 1; mappings.isEmpty() && i <= rows.getMetaData().getColumnCount(); i++) {
                columns.add(new String[] { rows.getMetaData().getColumnLabel(i), none.getMetaData().getColumnName(i) });
            }
        }
        StringBuilder names = new StringBuilder(), marks = new StringBuilder();
        for (String[] c : columns) {
            names.append(names.length() == 0 ? "" : ", ").append(c[1]);
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        try (PreparedStatement insert = connection.prepareStatement(
                "INSERT INTO " + destination + " (" + names + ") VALUES (" + marks + ")")) {
            insert.setQueryTimeout(options.timeout);
            int pending = 0;
            while (rows.next()) {
                for (int i = 0; i < columns.size(); i++) {
                    insert.setObject(i + 1, rows.getObject(columns.get(i)[0]));
                }
                insert.addBatch();
                if (++pending == options.batchSize) {
                    insert.executeBatch();
                    pending = 0;
                }
            }
            if (pending > 0) {
                insert.executeBatch();
            }
        }
    }

    @Override
    public void close() {
    }
}

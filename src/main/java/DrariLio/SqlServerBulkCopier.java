/*
 * Loads the SQL Server JDBC bulk-copy classes by reflection and uses them to stream a ResultSet
 * into a table. configure must run first: it records the connection holder, timeout and batch
 * size, and loads the classes. setDestination and setColumnMappings then set the target.
 * writeToServer builds a bulk-copy object, applies the options and mappings, and copies the rows.
 */
package DrariLio;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ResultSet;

class SqlServerBulkCopier implements BulkCopier {

	private String destinationTable;
	private ColumnMeta[] columnMappings;
	private int timeout;
	private int batchSize;
	private SqlServerDataAccess connectionHolder;
	private Class bulkCopyClass;
	private Class bulkCopyOptionsClass;

	public void configure(SqlServerDataAccess connectionHolder, int timeout, int batchSize) throws Exception {
		this.connectionHolder = connectionHolder;
		this.timeout = timeout;
		this.batchSize = batchSize;

		// Prefers the class loader of the live JDBC connection, so the bulk-copy classes come from
		// the same driver that made that connection.
		ClassLoader loader = null;
		if (this.connectionHolder != null && this.connectionHolder.jdbcConnection != null) {
			loader = this.connectionHolder.jdbcConnection.getClass().getClassLoader();
		} else {
			loader = this.getClass().getClassLoader();
		}

		if (loader != null) {
			bulkCopyClass = loader.loadClass("com.microsoft.sqlserver.jdbc.SQLServerBulkCopy");
			bulkCopyOptionsClass = loader.loadClass("com.microsoft.sqlserver.jdbc.SQLServerBulkCopyOptions");
		} else {
			throw new JsonException("SQLServerDataAccess", "Unable to load SQLServerBulkCopy class.");
		}
	}

	@Override
	public void setDestination(ColumnRef destination) throws Exception {
		if (connectionHolder != null) {
			destinationTable = connectionHolder.formatTableName(destination);
		}
	}

	@Override
	public void setColumnMappings(ColumnMeta[] mappings) {
		columnMappings = mappings;
	}

	@Override
	public ColumnMeta[] getColumnMappings() {
		return columnMappings;
	}

	@Override
	public String getDestinationTableName() throws Exception {
		return destinationTable;
	}

	@Override
	public void writeToServer(ResultSet result) throws Exception {

		// Create bulk copy object
		Object bulkCopy = null;
		Object options = null;
		// Returns without copying when configure has not run, because both class fields are then
		// still null.
		if (bulkCopyClass == null || bulkCopyOptionsClass == null)
			return;

		try {
			connectionHolder.log(5, "Starting WriteToServer", new Object[0]);

			bulkCopy = bulkCopyClass.getConstructor(new Class[] { Connection.class }).newInstance(connectionHolder.jdbcConnection);
			options = bulkCopyOptionsClass.getConstructor(new Class[] {}).newInstance(new Object[] {});

			bulkCopyOptionsClass.getMethod("setBulkCopyTimeout", new Class[] { int.class }).invoke(options, timeout);
			bulkCopyOptionsClass.getMethod("setBatchSize", new Class[] { int.class }).invoke(options, batchSize);

			bulkCopyClass.getMethod("setDestinationTableName", new Class[] { String.class }).invoke(bulkCopy, destinationTable);
			// The parameter type is taken from the options object's runtime class, which must
			// match the declared parameter exactly for getMethod to find the method.
			bulkCopyClass.getMethod("setBulkCopyOptions", new Class[] { options.getClass() }).invoke(bulkCopy, options);

			// Add all the column mappings
			if (columnMappings != null && columnMappings.length > 0) {
				for (int i = 0; i < columnMappings.length; i++) {
					// Each column is mapped to a destination column of the same name.
					bulkCopyClass.getMethod("addColumnMapping", new Class[] { String.class, String.class }).invoke(bulkCopy,
							columnMappings[i].getName(), columnMappings[i].getName());
				}
			}

			connectionHolder.log(5, "Invoke WriteToServer", new Object[0]);
			bulkCopyClass.getMethod("writeToServer", new Class[] { ResultSet.class }).invoke(bulkCopy, result);
		} catch (InvocationTargetException e) {
			connectionHolder.log(1, "Invoke WriteToServer is failed. {0}", new Object[] { e.getTargetException().getMessage() });
			// Unwraps the reflective wrapper so callers see the driver's own exception.
			throw (Exception) e.getTargetException();
		} finally {
			if (bulkCopy != null) {
				try {
					// Close is tried whenever a bulk-copy object was created, even after a
					// failure. Any error from close is ignored, so it cannot replace the exception
					// already thrown.
					bulkCopyClass.getMethod("close", new Class[] {}).invoke(bulkCopy, null);
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void close() {
	}
}

/*
 * Provides metadata and type support for SQL Anywhere databases on top of the generic JDBC data
 * access layer. Schemas, primary keys and foreign keys come from SQL queries over the sys catalog
 * tables. Columns, tables and procedures come from the driver's DatabaseMetaData calls, with the
 * catalog forced to null. getColumns calls getPrimaryKeys first so that it can mark key columns.
 * mapJdbcType, normalizeType and convertValue together carry boolean bit values as integers, and
 * getTypeInfo builds a type list that depends on the server's major version.
 */
package DrariLio;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SqlAnywhereDataAccess extends JdbcDataAccess {

	public static final String CONNECTION_CLASS_NAME = "sap.jdbc4.sqlanywhere.IConnection";

	public static final String DRIVER_CLASS_NAME = "sap.jdbc4.sqlanywhere.IDriver";

	/**
	 * One shared factory instance, returned by getConnectionFactory whatever URL, driver file or
	 * parameters are passed.
	 */
	public static final DriverConnectionFactory CONNECTION_FACTORY = new SqlAnywhereConnectionFactory();

	public SqlAnywhereDataAccess(DataAccessConnection connection) {
		super(connection);

	}

	@Override
	protected SqlDialect createSqlGenerator(java.sql.DatabaseMetaData meta) {
		return new SqlAnywhereDialect();
	}

	@Override
	public ConnectionOptions getConnectionOptions() {
		ConnectionOptions options = super.getConnectionOptions();
		options.customMetaData = true;
		return options;
	}

	@Override
	public SchemaInfo[] getSchemas(String userName) throws Exception {

		userName = null; // Ignoring the passed in username (schema filter)
		ensureConnection();
		// Each user in sys.sysuser becomes a schema row with a null catalog; readSchemas receives
		// the null filter set above.
		String sql = "SELECT user_name as TABLE_SCHEM, NULL as TABLE_CAT FROM sys.sysuser";
		return readSchemas(executeQuery(sql, null), userName);
	}

	@Override
	public ColumnMeta[] getColumns(String catalogName, String schemaName, String tableName, String colName)
			throws Exception {
		// The catalog is always null, both for the primary key lookup and for the driver's
		// getColumns call; schema and table names pass through normalizeName first.
		catalogName = null;
		schemaName = normalizeName(schemaName);
		tableName = normalizeName(tableName);

		ensureConnection();
		log(StringUtils.format("Invoking getColumns({0}, {1}, {2})", new String[] { catalogName, schemaName, tableName }),
				2);

		// Keys are fetched before the columns so that readColumns gets the key column names; with
		// no keys it gets an empty list, not null.
		PrimaryKeyInfo[] pks = getPrimaryKeys(catalogName, schemaName, tableName);
		List keys = new ArrayList();
		if (pks != null) {
			for (PrimaryKeyInfo info : pks) {
				keys.add(info.getColumnName());
			}
		}

		// The column pattern sent to the driver is null, so colName does not narrow the result and
		// every column of the matching table is read.
		return readColumns(
				new ResultReader(this.jdbcConnection.getMetaData().getColumns(catalogName, schemaName, tableName, null)),
				keys, catalogName, schemaName, tableName);

	}

	@Override
	public TableInfo[] getTablesWithTypes(String catalogName, String schemaName, String tableName, String[] types)
			throws Exception {
		// Only the catalog is overridden; the schema, table and type filters reach the base
		// implementation unchanged.
		return super.getTablesWithTypes(null, schemaName, tableName, types);
	}

	@Override
	public ProcedureInfo[] getProcedures(String catalogName, String schemaName, String functionName)
			throws Exception {
		catalogName = null;
		ensureConnection();
		log(StringUtils.format("Invoking getProcedures({0}, {1}, {2})",
				new String[] { catalogName, schemaName, functionName }), 5);
		// The driver is asked for every procedure in the schema, using a null name pattern;
		// functionName goes only to readProcedures.
		return readProcedures(
				new ResultReader(this.jdbcConnection.getMetaData().getProcedures(catalogName, schemaName, null)),
				catalogName, schemaName, functionName);
	}

	@Override
	public ProcedureParameterInfo[] getProcedureColumns(String catalogName, String schemaName, String functionName)
			throws Exception {
		catalogName = null;
		ensureConnection();
		log(StringUtils.format("Invoking getProcedureParameters({0}, {1}, {2})",
				new String[] { catalogName, schemaName, functionName }), 5);
		// Unlike getProcedures, the procedure name is passed to the driver here, with a null
		// column pattern so that every parameter is returned.
		return readProcedureParameters(
				new ResultReader(this.jdbcConnection.getMetaData().getProcedureColumns(catalogName, schemaName,
						functionName, null)),
				catalogName, schemaName, functionName);
	}

	@Override
	public ProcedureInfo[] getFunctions(String catalogName, String schemaName, String functionName) throws Exception {
		// Functions are not listed separately; an empty array is returned without touching the
		// connection.
		return new ProcedureInfo[0];
	}

	@Override
	public ProcedureParameterInfo[] getFunctionColumns(String catalogName, String schemaName, String functionName)
			throws Exception {
		return new ProcedureParameterInfo[0];
	}

	@Override
	public PrimaryKeyInfo[] getPrimaryKeys(String catalogName, String schemaName, String tableName)
			throws Exception {
		ensureConnection();
		log(StringUtils.format("Invoking getPrimaryKeys({0}, {1}, {2})",
				new String[] { catalogName, schemaName, tableName }), 5);
		// Primary keys come from the catalog query in getPrimaryKeyInfos, not from the driver's
		// getPrimaryKeys.
		return getPrimaryKeyInfos(catalogName, schemaName, tableName);
	}

	@Override
	public ForeignKeyInfo[] getForeignKeys(String catalogName, String schema, String tableName, int keyDirection)
			throws Exception {
		ensureConnection();
		log(StringUtils.format("Invoking getForeignKeys({0}, {1}, {2}, {3})",
				new String[] { catalogName, schema, tableName, keyDirection + "" }), 5);
		// keyDirection picks which side of the relationship the schema and table filters apply to;
		// see getForeignKeyInfos.
		return getForeignKeyInfos(catalogName, schema, tableName, keyDirection);
	}

	@Override
	protected TableInfo[] getTables(String catalogName, String schemaName, String tableName, boolean isTableOnly)
			throws Exception {
		// Exactly one table type is requested: "TABLE" when isTableOnly is true, otherwise "VIEW".
		// A single call therefore never returns both.
		return readTables(
				new ResultReader(this.jdbcConnection.getMetaData().getTables(catalogName, schemaName, tableName,
						new String[] { isTableOnly ? "TABLE" : "VIEW" })),
				catalogName, schemaName, isTableOnly);
	}

	@Override
	protected MetaDataOptions createMetaDataOptions() {
		return new MetaDataOptions(this, false, true);
	}

	@Override
	protected DriverConnectionFactory getConnectionFactory(String jdbcUrl, String jdbcDriverFile,
			HashMap<String, String> jdbcDriverParams) throws Exception {
		return CONNECTION_FACTORY;
	}

	@Override
	protected int mapJdbcType(int type) {
		// BLOB maps to 2004, the value of Types.BLOB itself; BIT maps to 16 (Types.BOOLEAN) and
		// REAL to 6 (Types.FLOAT). Every other type defers to the base mapping.
		if (type == Types.BLOB)
			return Types.BLOB;
		if (type == Types.BIT)
			return Types.BOOLEAN;
		if (type == Types.REAL)
			return Types.FLOAT;
		return super.mapJdbcType(type);
	}

	@Override
	protected int normalizeType(int type) {
		switch (type) {
		// Only 16 changes: this is the Types.BOOLEAN code that mapJdbcType produces for BIT, and
		// it becomes INTEGER. All other codes are returned as given.
		case Types.BOOLEAN:
			return Types.INTEGER;
		}

		return type;
	}

	@Override
	public Object convertValue(Object value, int type, int length) throws Exception {
		// Booleans are sent as integers, true as 1 and false as 0, which matches the INTEGER type
		// that normalizeType assigns to boolean columns; other values use the base conversion.
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? 1 : 0;
		return super.convertValue(value, type, length);
	}

	@Override
	public String getProductName() {
		return "SQLAnywhereDataAccess";
	}

	@Override
	protected Vector getTypeInfo() {
		Vector res = new Vector();

		// Stays 0 if the version lookup fails, which selects the datetime entries below, the same
		// as for a server of major version 8 or lower.
		int serverVersion = 0;

		try {
			serverVersion = getServerVersion().major;
		} catch (Exception dbEx) {
			log(2, "[Sql Server] Retrieveing server version is failed. Error:{0}",
					new Object[] { StringUtils.messageOf(dbEx) });
		}

		// Corresponds to Varchar
		DataTypeInfo ti = new DataTypeInfo();
		ti.typeName = "nvarchar";
		ti.dataType = Types.VARCHAR;
		ti.maxSize = 32767;
		ti.createFormat = "nvarchar({0})";
		ti.createParams = "length";
		ti.jdbcTypeName = "VARCHAR";
		ti.paramsOptional = false;
		ti.noDefaultParams = true;
		ti.defaultPrecision = null;
		ti.defaultScale = null;
		res.add(ti);

		// Corresponds to Long Varchar
		ti = new DataTypeInfo();
		ti.typeName = "ntext";
		ti.dataType = Types.VARCHAR;
		ti.maxSize = Integer.MAX_VALUE;
		ti.createFormat = "ntext";
		ti.createParams = null;
		ti.jdbcTypeName = "VARCHAR";
		ti.paramsOptional = true;
		ti.noDefaultParams = true;
		ti.defaultPrecision = null;
		ti.defaultScale = null;
		res.add(ti);

		ti = new DataTypeInfo();
		ti.typeName = "nchar";
		ti.dataType = Types.CHAR;
		ti.maxSize = 32767;
		ti.createFormat = "nchar({0})";
		ti.createParams = "length";
		ti.jdbcTypeName = "CHAR";
		ti.paramsOptional = false;
		ti.noDefaultParams = true;
		ti.defaultPrecision = null;
		ti.defaultScale = null;
		res.add(ti);

		// ntext appears twice: once above under VARCHAR, and here under CHAR with baseDataType set
		// to VARCHAR.
		ti = new DataTypeInfo();
		ti.typeName = "ntext";
		ti.baseDataType = Types.VARCHAR;
		ti.dataType = Types.CHAR;
		ti.maxSize = Integer.MAX_VALUE;
		ti.createFormat = "ntext";
		ti.createParams = null;
		ti.jdbcTypeName = "CHAR";
		ti.paramsOptional = true;
		ti.noDefaultParams = true;
		ti.defaultPrecision = null;
		ti.defaultScale = null;
		res.add(ti);

		// bit
		ti = new DataTypeInfo();
		ti.typeName = "bit";
		ti.dataType = Types.BOOLEAN;
		ti.maxSize = 1;
		ti.createFormat = "bit";
		ti.createParams = null;
		ti.jdbcTypeName = "BIT";
		ti.paramsOptional = true;
		ti.noDefaultParams = true;
		ti.defaultPrecision = null;
		ti.defaultScale = null;
		ti.aliases = new String[] { "bit" };
		res.add(ti);

		ti = new DataTypeInfo();
		ti.typeName = "binary";
		ti.dataType = Types.BINARY;
		ti.maxSize = 32767;
		ti.createFormat = "binary({0})";
		ti.createParams = "length";
		ti.jdbcTypeName = "BINARY";
		ti.paramsOptional = false;
		ti.noDefaultParams = true;
		ti.defaultPrecision = null;
		ti.defaultScale = null;
		ti.aliases = new String[] { "image", "binary" };

		res.add(ti);

		ti = new DataTypeInfo();
		ti.typeName = "varbinary";
		ti.dataType = Types.VARBINARY;
		ti.maxSize = 32767;
		ti.createFormat = "varbinary({0})";
		ti.createParams = "length";
		ti.jdbcTypeName = "VARBINARY";
		ti.paramsOptional = false;
		ti.noDefaultParams = true;
		ti.defaultPrecision = null;
		ti.defaultScale = null;
		ti.aliases = new String[] { "image", "varbinary" };

		res.add(ti);

		ti = new DataTypeInfo();
		ti.typeName = "bigint";
		ti.dataType = Types.BIGINT;
		ti.maxSize = 19;
		ti.createFormat = "bigint";
		ti.createParams = null;
		ti.jdbcTypeName = "BIGINT";
		ti.paramsOptional = true;
		ti.noDefaultParams = true;
		ti.defaultPrecision = null;
		ti.defaultScale = null;
		ti.aliases = new String[] { "bigint" };
		res.add(ti);

		ti = new DataTypeInfo();
		ti.typeName = "int";
		ti.dataType = Types.INTEGER;
		ti.maxSize = 10;
		ti.createFormat = "int";
		ti.createParams = null;
		ti.jdbcTypeName = "INTEGER";
		ti.paramsOptional = true;
		ti.noDefaultParams = true;
		ti.defaultPrecision = null;
		ti.defaultScale = null;
		ti.aliases = new String[] { "int" };
		res.add(ti);

		ti = new DataTypeInfo();
		ti.typeName = "smallint";
		ti.dataType = Types.SMALLINT;
		ti.maxSize = 5;
		ti.createFormat = "smallint";
		ti.createParams = null;
		ti.jdbcTypeName = "SMALLINT";
		ti.paramsOptional = true;
		ti.noDefaultParams = true;
		ti.defaultPrecision = null;
		ti.defaultScale = null;
		ti.aliases = new String[] { "smallint" };
		res.add(ti);

		// float is registered twice, as FLOAT with maximum precision 24 and below as DOUBLE with
		// maximum 53; both are created as float(n) with the precision filled in.
		ti = new DataTypeInfo();
		ti.typeName = "float";
		ti.dataType = Types.FLOAT;
		ti.maxSize = 24;
		ti.createFormat = "float({0})";
		ti.createParams = "precision";
		ti.jdbcTypeName = "FLOAT";
		ti.paramsOptional = true;
		ti.noDefaultParams = true;
		ti.defaultPrecision = null;
		ti.defaultScale = null;
		ti.aliases = new String[] { "float" };
		res.add(ti);

		ti = new DataTypeInfo();
		ti.typeName = "float";
		ti.dataType = Types.DOUBLE;
		ti.maxSize = 53;
		ti.createFormat = "float({0})";
		ti.createParams = "precision";
		ti.jdbcTypeName = "DOUBLE";
		ti.paramsOptional = true;
		ti.noDefaultParams = true;
		ti.defaultPrecision = null;
		ti.defaultScale = null;
		ti.aliases = new String[] { "double" };
		res.add(ti);

		ti = new DataTypeInfo();
		ti.typeName = "decimal";
		ti.dataType = Types.DECIMAL;
		// For NUMERIC and DECIMAL, the defaults are precision of 38 and scale of 0.
		ti.maxSize = 38;
		ti.createFormat = "decimal({0},{1})";
		ti.createParams = "precision, scale";
		ti.jdbcTypeName = "DECIMAL";
		ti.paramsOptional = true;
		// noDefaultParams is false only for decimal, which is the one entry whose defaultPrecision
		// and defaultScale are set.
		ti.noDefaultParams = false;
		ti.defaultPrecision = "38";
		ti.defaultScale = "0";
		// money and numeric resolve to this decimal entry through its aliases.
		ti.aliases = new String[] { "decimal", "money", "numeric" };
		res.add(ti);

		// A major version of 9 or above gives separate date and time types. A major version of 8
		// or lower, or a failed lookup, maps both DATE and TIME to datetime.
		if (serverVersion > 8) {
			ti = new DataTypeInfo();
			ti.typeName = "date";
			ti.dataType = Types.DATE;
			ti.maxSize = 3;
			ti.createFormat = "date";
			ti.createParams = null;
			ti.jdbcTypeName = "DATE";
			ti.paramsOptional = true;
			ti.noDefaultParams = true;
			ti.defaultPrecision = null;
			ti.defaultScale = null;
			ti.aliases = new String[] { "date" };
			res.add(ti);
			ti = new DataTypeInfo();
			ti.typeName = "time";
			ti.dataType = Types.TIME;
			ti.maxSize = 5;
			ti.createFormat = "time";
			ti.createParams = null;
			ti.jdbcTypeName = "TIME";
			ti.paramsOptional = true;
			ti.noDefaultParams = true;
			ti.defaultPrecision = null;
			ti.defaultScale = null;
			ti.aliases = new String[] { "time" };
			res.add(ti);

		} else {
			ti = new DataTypeInfo();
			ti.typeName = "datetime";
			ti.dataType = Types.DATE;
			ti.maxSize = 3;
			ti.createFormat = "datetime";
			ti.createParams = null;
			ti.jdbcTypeName = "DATE";
			ti.paramsOptional = true;
			ti.noDefaultParams = true;
			ti.defaultPrecision = null;
			ti.defaultScale = null;
			ti.aliases = new String[] { "date" };
			res.add(ti);

			ti = new DataTypeInfo();
			ti.typeName = "datetime";
			ti.dataType = Types.TIME;
			ti.maxSize = 5;
			ti.createFormat = "datetime";
			ti.createParams = null;
			ti.jdbcTypeName = "TIME";
			ti.paramsOptional = true;
			ti.noDefaultParams = true;
			ti.defaultPrecision = null;
			ti.defaultScale = null;
			ti.aliases = new String[] { "time" };
			res.add(ti);
		}

		// TIMESTAMP always maps to datetime, whatever the server version.
		ti = new DataTypeInfo();
		ti.typeName = "datetime";
		ti.dataType = Types.TIMESTAMP;
		ti.maxSize = 8;
		ti.createFormat = "datetime";
		ti.createParams = null;
		ti.jdbcTypeName = "TIMESTAMP";
		ti.paramsOptional = true;
		ti.noDefaultParams = true;
		ti.defaultPrecision = null;
		ti.defaultScale = null;
		ti.aliases = new String[] { "datetime" };
		res.add(ti);

		ti = new DataTypeInfo();
		ti.typeName = "timestamp with time zone";
		// This entry uses type code 132184, with TIMESTAMP as its base type and TIMESTAMP_TZ as
		// its JDBC type name.
		ti.dataType = 132184;
		ti.baseDataType = Types.TIMESTAMP;
		ti.maxSize = 8;
		ti.createFormat = "timestamp with time zone";
		ti.createParams = null;
		ti.jdbcTypeName = "TIMESTAMP_TZ";
		ti.paramsOptional = true;
		ti.noDefaultParams = true;
		ti.defaultPrecision = null;
		ti.defaultScale = null;
		ti.aliases = new String[] { "timestamp with time zone" };
		res.add(ti);

		return res;
	}

	// Reads the primary key columns from the system catalog tables.
	protected PrimaryKeyInfo[] getPrimaryKeyInfos(String catalogName, String schemaName, String tableName)
			throws Exception {
		List list = new ArrayList();
		try {
			StringBuilder sb = new StringBuilder();
			QueryParameters params = new QueryParameters();
			// The filters are collected first and the fixed query is inserted in front of them
			// afterwards. Each filter starts with AND because the fixed text already ends in a
			// WHERE on index_category = 1. Parameters are added in the same order as their
			// placeholders, schema before table.
			if (schemaName != null) {
				sb.append(" AND ");
				sb.append(" u.user_name = ?");
				params.add(new QueryParameter("schema", schemaName));
			}
			if (tableName != null) {
				sb.append(" AND ");
				sb.append(" t.table_name = ?");
				params.add(new QueryParameter("table", tableName));
			}

			// sequence is zero-based, so the first key column (sequence 0) gets KeySeq 1.
			// catalogName is never used, and CatalogName is always NULL.
			sb.insert(0, "SELECT (i.sequence + 1) as KeySeq, c.column_name as ColumnName, t.table_name as TableName, "
					+ "idx.index_name as KeyName, u.user_name as SchemaName, NULL as CatalogName\n"
					+ "FROM \n"
					+ "sys.sysidxcol as i \n"
					+ "left join sys.SYSTABCOL c on i.column_id = c.column_id and i.table_id = c.table_id \n"
					+ "left join sys.SYSTAB t on c.table_id = t.table_id \n"
					+ "left join sys.sysidx idx on i.table_id = idx.table_id and i.index_id = idx.index_id \n"
					+ "left join sys.sysuser u on t.creator = u.user_id\n"
					+ "where idx.index_category = 1");

			ResultReader reader = null;
			try {
				reader = executeQuery(sb.toString(), params);
				while (reader.next()) {
					PrimaryKeyInfo ki = new PrimaryKeyInfo(reader.getInt("KeySeq"),
							reader.getString("KeyName"),
							reader.getString("CatalogName"),
							reader.getString("SchemaName"),
							reader.getString("TableName"),
							reader.getString("ColumnName"), null);
					list.add(ki);
				}
			} finally {
				// The reader is closed before any error is wrapped, whether or not every row was
				// read.
				if (reader != null)
					reader.close();
			}
		} catch (Exception e) {
			// Any failure, whether from building, running or reading the query, is rethrown as a
			// JsonException that carries the described cause.
			throw new JsonException("RealDbDataAccess", StringUtils.messageOf(e));
		}
		log("Success getPrimaryKeyInfos. Count:" + list.size(), 5);
		return (PrimaryKeyInfo[]) list.toArray(new PrimaryKeyInfo[list.size()]);
	}

	protected ForeignKeyInfo[] getForeignKeyInfos(String catalogName, String schemaName, String tableName,
			int keyDirection) throws Exception {
		List list = new ArrayList();
		try {
			// Rows with null foreign key column name are indexes.
			StringBuilder sb = new StringBuilder();
			QueryParameters params = new QueryParameters();
			String ftable = "", fschema = "";
			// keyDirection 1 filters on the referencing table's owner and name; any other value
			// filters on the referenced table's.
			if (keyDirection == 1) {
				fschema = "uf.user_name";
				ftable = "tf.table_name";
			} else {
				fschema = "up.user_name";
				ftable = "tp.table_name";
			}
			// Unlike the primary key query, the fixed text here has no WHERE, so the first filter
			// opens one and later filters add AND. Example: keyDirection 1 with a schema and a table
			// gives WHERE uf.user_name = ? AND tf.table_name = ?.
			if (schemaName != null) {
				if (sb.length() == 0)
					sb.append(" WHERE ");
				else
					sb.append(" AND ");
				sb.append(" ").append(fschema).append(" = ?");
				params.add(new QueryParameter("schema", schemaName));
			}
			if (tableName != null) {
				if (sb.length() == 0)
					sb.append(" WHERE ");
				else
					sb.append(" AND ");
				sb.append(" ").append(ftable).append(" = ?");
				params.add(new QueryParameter("table", tableName));
			}

			// The right join on sys.sysidxcol keeps index column rows that have no matching
			// sys.SYSFKEY row. KeySeq again turns the zero-based sequence into a 1-based one.
			sb.insert(0,
					"SELECT (i.sequence + 1) as KeySeq, idx.index_name as ForeignKeyName, idxp.index_name as PrimaryKeyName, NULL as CatalogName, uf.user_name as SchemaName, tf.table_name as TableName, cf.column_name as ColumnName, \n"
							+ "NULL as ReferencedCatalogName, up.user_name as ReferencedSchemaName, tp.table_name as ReferencedTableName,  cp.column_name as ReferencedColumnName\n"
							+ "FROM \n" + "sys.SYSFKEY as f\n"
							+ "right join sys.sysidxcol as i on f.foreign_index_id = i.index_id and f.foreign_table_id = i.table_id \n"
							+ "left join sys.SYSTAB tf on f.foreign_table_id = tf.table_id \n"
							+ "left join sys.SYSTAB tp on f.primary_table_id = tp.table_id \n"
							+ "left join sys.SYSTABCOL cf on i.column_id = cf.column_id and i.table_id = cf.table_id \n"
							+ "left join sys.SYSTABCOL cp on i.primary_column_id = cp.column_id and f.primary_table_id = cp.table_id \n"
							+ "left join sys.sysidx idx on i.table_id = idx.table_id and i.index_id = idx.index_id\n"
							+ "left join sys.sysidx idxp on f.primary_table_id = idxp.table_id and f.primary_index_id = idxp.index_id\n"
							+ "left join sys.sysuser uf on tf.creator = uf.user_id\n"
							+ "left join sys.sysuser up on tp.creator = up.user_id\n");

			ResultReader reader = null;
			try {
				reader = executeQuery(sb.toString(), params);
				while (reader.next()) {
					ForeignKeyInfo ki = new ForeignKeyInfo(reader.getInt("KeySeq"),
							reader.getString("ReferencedCatalogName"),
							reader.getString("ReferencedSchemaName"),
							reader.getString("ReferencedTableName"),
							reader.getString("ReferencedColumnName"),
							reader.getString("CatalogName"),
							reader.getString("SchemaName"),
							reader.getString("TableName"),
							reader.getString("ColumnName"),
							reader.getString("PrimaryKeyName"),
							reader.getString("ForeignKeyName"),
							DatabaseMetaData.importedKeyNotDeferrable, null);
					list.add(ki);
				}
			} finally {
				if (reader != null)
					reader.close();
			}
		} catch (Exception e) {
			// Errors are wrapped the same way as for primary keys, after the reader has been
			// closed.
			throw new JsonException("RealDbDataAccess", StringUtils.messageOf(e));
		}
		log("Success getCDataForeignKeyInfos. Count:" + list.size(), 5);
		return (ForeignKeyInfo[]) list.toArray(new ForeignKeyInfo[list.size()]);
	}

	public static boolean isSqlAnywhereDriver(String driverClassName) {
		// Returns false for a null or empty name; otherwise the name is compared with
		// DRIVER_CLASS_NAME through StringUtils.equalsIgnoreCase.
		return !StringUtils.isEmpty(driverClassName) && StringUtils.equalsIgnoreCase(driverClassName,
				SqlAnywhereDataAccess.DRIVER_CLASS_NAME);
	}
}

/*
 * Answers JDBC metadata queries for one DriverConnection, which is the single catalog and the
 * single schema, both named by connection.getName(). Table names come from two sources: the
 * server's table list, read with a TableListReader through connection.execute, and the tables the
 * connection's schema scripts define. A script table's columns come from its script; any other
 * table's columns come from connection.getColumns. Every catalog-style result set is built by
 * rows(), which turns a comma-separated label list into labels and column types and hands them to
 * DriverStatement.resultSet. The remaining methods report fixed capabilities, or read settings
 * from HBaseDriverConfig and the connection.
 */
package DrariLio;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The driver's metadata: the server's tables, the columns a row scan finds in them, the keywords
 * and the product description of HBaseDriverConfig.
 */
class DriverMetaData implements DatabaseMetaData {

	/**
	 * Parallel arrays: index i of TYPE_NAMES, SQL_TYPES and SIZES describes the same type. For
	 * example, "decimal" sits at index 3, maps to Types.DECIMAL and reports size 38. Adding a type
	 * means adding it at the same position in all three arrays.
	 */
	private static final String[] TYPE_NAMES = {"string", "int", "long", "decimal", "bool", "date", "time", "datetime"};
	private static final int[] SQL_TYPES = {Types.VARCHAR, Types.INTEGER, Types.BIGINT, Types.DECIMAL, Types.BOOLEAN, Types.DATE, Types.TIME, Types.TIMESTAMP};
	/**
	 * Reported as COLUMN_SIZE by getColumns and as PRECISION by getTypeInfo, both looked up
	 * through size().
	 */
	private static final int[] SIZES = {2000, 10, 19, 38, 1, 10, 8, 23};

	/**
	 * Supplies the name used as catalog and schema, the URL, the user, the read-only flag and the
	 * table and column lookups; getConnection also returns it.
	 */
	private final DriverConnection connection;

	DriverMetaData(DriverConnection connection) {
		this.connection = connection;
	}

	/** The java.sql.Types of a detected type name (string, int, long, decimal, bool, date, time, datetime). */
	static int sqlType(String typeName) {
		// The lowercasing lets "DateTime" match "datetime". A null name becomes "", which is not
		// in the list, so indexOf gives -1.
		int i = Arrays.asList(TYPE_NAMES).indexOf(typeName == null ? "" : typeName.toLowerCase());
		// Unknown type names fall back to VARCHAR. For example, "Long" gives index 2 and so
		// Types.BIGINT.
		return i < 0 ? Types.VARCHAR : SQL_TYPES[i];
	}

	/**
	 * Reverse lookup from an SQL type to its size; the first match wins. For example, Types.BIGINT
	 * is at index 2 and gives 19.
	 */
	private static int size(int sqlType) {
		for (int i = 0; i < SQL_TYPES.length; i++)
			if (SQL_TYPES[i] == sqlType)
				return SIZES[i];
		// Any type not in SQL_TYPES gets the same size as VARCHAR.
		return 2000;
	}

	/** Whether a name matches a metadata pattern (% and _, \ escapes; null matches all), ignoring case. */
	static boolean like(String name, String pattern) {
		// A null pattern applies no filter, so every name matches.
		if (pattern == null)
			return true;
		// Builds a regular expression one pattern character at a time. Each literal character is
		// quoted, so characters such as '.' or '(' in a table name only match themselves.
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			// A backslash makes the next character literal, and ++i skips past that character. A
			// backslash at the very end falls to the last branch and becomes a literal backslash.
			// For example, "a\_b" matches only "a_b", while "a_b" also matches "axb".
			if (c == '\\' && i + 1 < pattern.length())
				regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
			else if (c == '%')
				regex.append(".*");
			else if (c == '_')
				regex.append('.');
			else
				regex.append(Pattern.quote(String.valueOf(c)));
		}
		// matches() requires the whole name to match, not just a part of it. DOTALL lets % and _
		// also match line breaks.
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(name).matches();
	}

	/**
	 * A null or empty catalog applies no catalog filter; any other catalog must equal the
	 * connection name, ignoring case. The schema argument is a pattern and is checked with like().
	 */
	private boolean inSource(String catalog, String schemaPattern) {
		return (catalog == null || catalog.isEmpty() || catalog.equalsIgnoreCase(connection.getName()))
				&& like(connection.getName(), schemaPattern);
	}

	/**
	 * Returns an empty list without querying the server when the catalog or schema rules out this
	 * connection. Otherwise it keeps the server tables whose names match the pattern.
	 */
	private List<String> tableNames(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		List<String> names = new ArrayList<String>();
		if (!inSource(catalog, schemaPattern))
			return names;
		try {
			for (RequestParam table : connection.execute(new TableListReader(), new RequestParam()))
				if (like(table.get("name"), tableNamePattern))
					names.add(table.get("name"));
		} catch (JsonException e) {
			// Lookup errors reach JDBC callers as SQLException, converted by
			// DriverConnection.toSQLException.
			throw DriverConnection.toSQLException(e);
		}
		return names;
	}

	/** The tables the schema scripts of the Location folder define, with their descriptions as remarks. */
	private List<Object[]> scriptTables(String tableNamePattern) throws SQLException {
		// Each row holds the ten getTables columns, with the script description as REMARKS. This
		// method does not check catalog or schema, so callers must check inSource first.
		List<Object[]> rows = new ArrayList<Object[]>();
		try {
			for (RequestParam table : connection.getScriptTables())
				if (like(table.get("name"), tableNamePattern))
					rows.add(new Object[] {connection.getName(), connection.getName(), table.get("name"), "TABLE", table.get("description"), null, null, null, null, null});
		} catch (JsonException e) {
			throw DriverConnection.toSQLException(e);
		}
		return rows;
	}

	/**
	 * Each entry is "NAME" or "NAME:i". Any suffix after a colon makes the column INTEGER;
	 * otherwise it is VARCHAR. For example, "KEY_SEQ:i" gives the label KEY_SEQ with
	 * Types.INTEGER. Each row array must hold its values in label order.
	 */
	private static ResultSet rows(String columns, List<Object[]> rows) throws SQLException {
		String[] labels = columns.split(",");
		int[] types = new int[labels.length];
		for (int i = 0; i < labels.length; i++) {
			String[] label = labels[i].split(":");
			labels[i] = label[0];
			types[i] = label.length > 1 ? Types.INTEGER : Types.VARCHAR;
		}
		return DriverStatement.resultSet(labels, types, rows);
	}

	/**
	 * Gives a result set with the standard labels but no rows, so clients that read the columns of
	 * an unsupported lookup still work.
	 */
	private static ResultSet empty(String columns) throws SQLException {
		return rows(columns, new ArrayList<Object[]>());
	}

	@Override
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		// A null types array or one containing "TABLE" (in any case) selects tables; any other
		// filter yields no rows at all.
		if (types == null || Arrays.stream(types).anyMatch("TABLE"::equalsIgnoreCase))
			for (String table : tableNames(catalog, schemaPattern, tableNamePattern))
				rows.add(new Object[] {connection.getName(), connection.getName(), table, "TABLE", null, null, null, null, null, null});
		// Script tables are appended after the server tables. The inSource check is needed here
		// because scriptTables does not do it, while tableNames does.
		if ((types == null || Arrays.stream(types).anyMatch("TABLE"::equalsIgnoreCase)) && inSource(catalog, schemaPattern))
			rows.addAll(scriptTables(tableNamePattern));
		return rows("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SELF_REFERENCING_COL_NAME,REF_GENERATION", rows);
	}

	@Override
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		List<String> tables = tableNames(catalog, schemaPattern, tableNamePattern);
		// script[2] is the TABLE_NAME column of a scriptTables row.
		for (Object[] script : inSource(catalog, schemaPattern) ? scriptTables(tableNamePattern) : new ArrayList<Object[]>())
			tables.add((String) script[2]);
		for (String table : tables) {
			List<RequestParam> columns;
			try {
				// a table a schema script defines has the script's columns, as in SELECT
				columns = connection.getScriptColumns(table);
				// A null result means no script defines the table, so the columns are read from
				// the server instead.
				columns = columns != null ? columns : connection.getColumns(table);
			} catch (JsonException e) {
				throw DriverConnection.toSQLException(e);
			}
			// position counts every column, including the ones the pattern filters out, so
			// ORDINAL_POSITION is the column's place in the table. For example, with columns a, b,
			// c and the pattern "c", the single row has position 3.
			int position = 0;
			for (RequestParam column : columns) {
				position++;
				if (!like(column.get("ColumnName"), columnNamePattern))
					continue;
				// Type names outside TYPE_NAMES, or missing ones, are reported as VARCHAR.
				int type = sqlType(column.get("DataType"));
				// Key columns are reported as not nullable (columnNoNulls and "NO"); all other
				// columns are nullable.
				boolean key = Boolean.parseBoolean(column.get("IsKey"));
				// The 24 values match the 24 labels below, in order. An empty base catalog or
				// schema defaults to the connection name. DECIMAL_DIGITS is 10 for decimal columns
				// and 0 for others, and CHAR_OCTET_LENGTH is set only for VARCHAR. For example, a
				// "long" column gets DATA_TYPE BIGINT, TYPE_NAME "BIGINT" and COLUMN_SIZE 19.
				rows.add(new Object[] {StringUtils.defaultIfEmpty(column.get("BaseCatalogName"), connection.getName()),
						StringUtils.defaultIfEmpty(column.get("BaseSchemaName"), connection.getName()), table, column.get("ColumnName"),
						type, java.sql.JDBCType.valueOf(type).getName(), size(type), null, type == Types.DECIMAL ? 10 : 0, 10,
						key ? columnNoNulls : columnNullable, null, null, type, null, type == Types.VARCHAR ? size(type) : null, position,
						key ? "NO" : "YES", null, null, null, null, "NO", "NO"});
			}
		}
		return rows("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE:i,TYPE_NAME,COLUMN_SIZE:i,BUFFER_LENGTH:i,DECIMAL_DIGITS:i,"
				+ "NUM_PREC_RADIX:i,NULLABLE:i,REMARKS,COLUMN_DEF,SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,CHAR_OCTET_LENGTH:i,ORDINAL_POSITION:i,"
				+ "IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE:i,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN", rows);
	}

	@Override
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		// The table argument is an exact name, not a pattern, so backslash, % and _ are escaped
		// before the pattern matching in tableNames. Backslashes are escaped first, so the escapes
		// added for % and _ are not doubled. For example, "my_table" becomes "my\_table", which
		// matches "my_table" but not "myXtable".
		String pattern = table == null ? null : table.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
		// Each server table reports the single key column "rowkey" with KEY_SEQ 1.
		for (String name : tableNames(catalog, schema, pattern))
			rows.add(new Object[] {connection.getName(), connection.getName(), name, "rowkey", 1, null});
		// a table a schema script defines: its columns with key="true"
		for (Object[] script : inSource(catalog, schema) ? scriptTables(pattern) : new ArrayList<Object[]>()) {
			// seq restarts for each script table, so its key columns are numbered 1, 2, … in
			// script order.
			int seq = 0;
			try {
				for (RequestParam column : connection.getScriptColumns((String) script[2]))
					if (Boolean.parseBoolean(column.get("IsKey")))
						rows.add(new Object[] {connection.getName(), connection.getName(), script[2], column.get("ColumnName"), ++seq, null});
			} catch (JsonException e) {
				throw DriverConnection.toSQLException(e);
			}
		}
		return rows("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ:i,PK_NAME", rows);
	}

	@Override
	public ResultSet getSchemas() throws SQLException {
		// Null catalog and null pattern list the connection's single schema.
		return getSchemas(null, null);
	}

	@Override
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		// At most one row: the connection name as both schema and catalog.
		if (inSource(catalog, schemaPattern))
			rows.add(new Object[] {connection.getName(), connection.getName()});
		return rows("TABLE_SCHEM,TABLE_CATALOG", rows);
	}

	@Override
	public ResultSet getCatalogs() throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		// Always exactly one catalog, whatever the connection holds.
		rows.add(new Object[] {connection.getName()});
		return rows("TABLE_CAT", rows);
	}

	@Override
	public ResultSet getTableTypes() throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		// Only the TABLE type exists, which matches the filter in getTables.
		rows.add(new Object[] {"TABLE"});
		return rows("TABLE_TYPE", rows);
	}

	@Override
	public ResultSet getTypeInfo() throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		// One row per entry of SQL_TYPES, in order. Only VARCHAR gets quote characters as literal
		// prefix and suffix and is case-sensitive, and only DECIMAL gets a maximum scale of 38.
		for (int type : SQL_TYPES)
			rows.add(new Object[] {java.sql.JDBCType.valueOf(type).getName(), type, size(type), type == Types.VARCHAR ? "'" : null,
					type == Types.VARCHAR ? "'" : null, null, typeNullable, type == Types.VARCHAR, typeSearchable, false, false, false,
					null, 0, type == Types.DECIMAL ? 38 : 0, null, null, 10});
		// Calls DriverStatement.resultSet directly instead of rows(), because this result needs
		// SMALLINT and BOOLEAN columns that the ":i" notation cannot express. The 18 types line up
		// with the 18 labels.
		return DriverStatement.resultSet(("TYPE_NAME,DATA_TYPE,PRECISION,LITERAL_PREFIX,LITERAL_SUFFIX,CREATE_PARAMS,NULLABLE,CASE_SENSITIVE,"
				+ "SEARCHABLE,UNSIGNED_ATTRIBUTE,FIXED_PREC_SCALE,AUTO_INCREMENT,LOCAL_TYPE_NAME,MINIMUM_SCALE,MAXIMUM_SCALE,SQL_DATA_TYPE,"
				+ "SQL_DATETIME_SUB,NUM_PREC_RADIX").split(","),
				new int[] {Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.SMALLINT, Types.BOOLEAN,
						Types.SMALLINT, Types.BOOLEAN, Types.BOOLEAN, Types.BOOLEAN, Types.VARCHAR, Types.SMALLINT, Types.SMALLINT, Types.INTEGER,
						Types.INTEGER, Types.INTEGER},
				rows);
	}

	@Override
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		// Stored procedures are not listed; the labels are kept as they stand so clients can still
		// read the column layout.
		return empty("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,R4,R5,R6,REMARKS,PROCEDURE_TYPE:i,SPECIFIC_NAME");
	}

	@Override
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		return empty("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,COLUMN_TYPE:i,DATA_TYPE:i,TYPE_NAME,PRECISION:i,LENGTH:i,SCALE:i,"
				+ "RADIX:i,NULLABLE:i,REMARKS,COLUMN_DEF,SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,CHAR_OCTET_LENGTH:i,ORDINAL_POSITION:i,IS_NULLABLE,SPECIFIC_NAME");
	}

	@Override
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		return empty("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,REMARKS,FUNCTION_TYPE:i,SPECIFIC_NAME");
	}

	@Override
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
		return empty("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,COLUMN_NAME,COLUMN_TYPE:i,DATA_TYPE:i,TYPE_NAME,PRECISION:i,LENGTH:i,SCALE:i,"
				+ "RADIX:i,NULLABLE:i,REMARKS,CHAR_OCTET_LENGTH:i,ORDINAL_POSITION:i,IS_NULLABLE,SPECIFIC_NAME");
	}

	/**
	 * Shared column layout for the imported-key, exported-key and cross-reference results.
	 */
	private static final String KEY_COLUMNS = "PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,"
			+ "FKCOLUMN_NAME,KEY_SEQ:i,UPDATE_RULE:i,DELETE_RULE:i,FK_NAME,PK_NAME,DEFERRABILITY:i";

	@Override
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		// No foreign keys are reported, so the imported-key, exported-key and cross-reference
		// lookups all return no rows.
		return empty(KEY_COLUMNS);
	}

	@Override
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		return empty(KEY_COLUMNS);
	}

	@Override
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema,
			String foreignTable) throws SQLException {
		return empty(KEY_COLUMNS);
	}

	@Override
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		// No indexes are reported, whatever the unique and approximate flags are.
		return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,NON_UNIQUE,INDEX_QUALIFIER,INDEX_NAME,TYPE:i,ORDINAL_POSITION:i,COLUMN_NAME,ASC_OR_DESC,"
				+ "CARDINALITY:i,PAGES:i,FILTER_CONDITION");
	}

	@Override
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		// Always empty, whatever the scope and nullable arguments are.
		return empty("SCOPE:i,COLUMN_NAME,DATA_TYPE:i,TYPE_NAME,COLUMN_SIZE:i,BUFFER_LENGTH:i,DECIMAL_DIGITS:i,PSEUDO_COLUMN:i");
	}

	@Override
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		return empty("SCOPE:i,COLUMN_NAME,DATA_TYPE:i,TYPE_NAME,COLUMN_SIZE:i,BUFFER_LENGTH:i,DECIMAL_DIGITS:i,PSEUDO_COLUMN:i");
	}

	@Override
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		// Privileges are not reported, at column level here or at table level below.
		return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE");
	}

	@Override
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE");
	}

	@Override
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		// User-defined types, super types, super tables and attributes are all reported as empty.
		return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,CLASS_NAME,DATA_TYPE:i,REMARKS,BASE_TYPE:i");
	}

	@Override
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SUPERTYPE_CAT,SUPERTYPE_SCHEM,SUPERTYPE_NAME");
	}

	@Override
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,SUPERTABLE_NAME");
	}

	@Override
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,ATTR_NAME,DATA_TYPE:i,ATTR_TYPE_NAME,ATTR_SIZE:i,DECIMAL_DIGITS:i,NUM_PREC_RADIX:i,NULLABLE:i,"
				+ "REMARKS,ATTR_DEF,SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,CHAR_OCTET_LENGTH:i,ORDINAL_POSITION:i,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,"
				+ "SCOPE_TABLE,SOURCE_DATA_TYPE:i");
	}

	@Override
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		// No pseudo columns are listed, although getPrimaryKeys names "rowkey" as the key of
		// server tables.
		return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE:i,COLUMN_SIZE:i,DECIMAL_DIGITS:i,NUM_PREC_RADIX:i,COLUMN_USAGE,"
				+ "REMARKS,CHAR_OCTET_LENGTH:i,IS_NULLABLE");
	}

	@Override
	public ResultSet getClientInfoProperties() throws SQLException {
		// No client info properties are offered.
		return empty("NAME,MAX_LEN:i,DEFAULT_VALUE,DESCRIPTION");
	}

	@Override
	public String getSQLKeywords() {
		// The configured keyword list may end with a comma.
		String keywords = HBaseDriverConfig.getSqlKeywords();
		// Strips one trailing comma, for example "A,B," becomes "A,B". Only a single comma is
		// removed.
		return keywords.endsWith(",") ? keywords.substring(0, keywords.length() - 1) : keywords;
	}

	@Override
	public String getDatabaseProductName() {
		return HBaseDriverConfig.datasourceName;
	}

	@Override
	public String getDatabaseProductVersion() {
		// Database product version and driver version both read the same "Version" entry, so they
		// are always equal.
		return HBaseDriverConfig.getProviderInfo("Version");
	}

	@Override
	public String getDriverName() {
		return HBaseDriverConfig.getProviderInfo("Product");
	}

	@Override
	public String getDriverVersion() {
		return HBaseDriverConfig.getProviderInfo("Version");
	}

	@Override
	public String getURL() {
		return connection.getUrl();
	}

	@Override
	public String getUserName() {
		// Reads the connection's "User" property.
		return connection.getProperty("User");
	}

	@Override
	public Connection getConnection() {
		return connection;
	}

	@Override
	public String getIdentifierQuoteString() {
		// Identifiers are quoted with double quotes.
		return "\"";
	}

	@Override
	public String getCatalogSeparator() {
		return ".";
	}

	@Override
	public String getCatalogTerm() {
		return "catalog";
	}

	@Override
	public String getSchemaTerm() {
		return "schema";
	}

	@Override
	public String getProcedureTerm() {
		return "procedure";
	}

	@Override
	public String getSearchStringEscape() {
		// Matches the escape character that like() handles in metadata patterns.
		return "\\";
	}

	@Override
	public String getExtraNameCharacters() {
		// A colon is accepted in names besides letters, digits and underscores.
		return ":";
	}

	@Override
	public String getNumericFunctions() {
		// No function lists are advertised, for numeric, string, system or time and date
		// functions.
		return "";
	}

	@Override
	public String getStringFunctions() {
		return "";
	}

	@Override
	public String getSystemFunctions() {
		return "";
	}

	@Override
	public String getTimeDateFunctions() {
		return "";
	}

	@Override
	public RowIdLifetime getRowIdLifetime() {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Unwraps only to an interface or class this object already is; anything else raises
		// SQLException.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("Not a wrapper for " + iface.getName());
	}

	@Override
	public boolean allProceduresAreCallable() {
		return false;
	}

	@Override
	public boolean allTablesAreSelectable() {
		return true;
	}

	@Override
	public boolean autoCommitFailureClosesAllResultSets() {
		return false;
	}

	@Override
	public boolean dataDefinitionCausesTransactionCommit() {
		return false;
	}

	@Override
	public boolean dataDefinitionIgnoredInTransactions() {
		return false;
	}

	@Override
	public boolean deletesAreDetected(int p0) {
		return false;
	}

	@Override
	public boolean doesMaxRowSizeIncludeBlobs() {
		return false;
	}

	@Override
	public boolean generatedKeyAlwaysReturned() {
		return false;
	}

	@Override
	public int getDatabaseMajorVersion() {
		// Builds a new HBaseDriver on each call just to read its version. Database and driver
		// versions report the same numbers.
		return new HBaseDriver().getMajorVersion();
	}

	@Override
	public int getDatabaseMinorVersion() {
		return new HBaseDriver().getMinorVersion();
	}

	@Override
	public int getDefaultTransactionIsolation() {
		return Connection.TRANSACTION_NONE;
	}

	@Override
	public int getDriverMajorVersion() {
		return new HBaseDriver().getMajorVersion();
	}

	@Override
	public int getDriverMinorVersion() {
		return new HBaseDriver().getMinorVersion();
	}

	@Override
	public int getJDBCMajorVersion() {
		// Together with the minor version below, this reports JDBC 4.2.
		return 4;
	}

	@Override
	public int getJDBCMinorVersion() {
		return 2;
	}

	@Override
	public int getMaxBinaryLiteralLength() {
		// In JDBC, 0 for these maximums means no known limit.
		return 0;
	}

	@Override
	public int getMaxCatalogNameLength() {
		return 0;
	}

	@Override
	public int getMaxCharLiteralLength() {
		return 0;
	}

	@Override
	public int getMaxColumnNameLength() {
		return 0;
	}

	@Override
	public int getMaxColumnsInGroupBy() {
		return 0;
	}

	@Override
	public int getMaxColumnsInIndex() {
		return 0;
	}

	@Override
	public int getMaxColumnsInOrderBy() {
		return 0;
	}

	@Override
	public int getMaxColumnsInSelect() {
		return 0;
	}

	@Override
	public int getMaxColumnsInTable() {
		return 0;
	}

	@Override
	public int getMaxConnections() {
		return 0;
	}

	@Override
	public int getMaxCursorNameLength() {
		return 0;
	}

	@Override
	public int getMaxIndexLength() {
		return 0;
	}

	@Override
	public int getMaxProcedureNameLength() {
		return 0;
	}

	@Override
	public int getMaxRowSize() {
		return 0;
	}

	@Override
	public int getMaxSchemaNameLength() {
		return 0;
	}

	@Override
	public int getMaxStatementLength() {
		return 0;
	}

	@Override
	public int getMaxStatements() {
		return 0;
	}

	@Override
	public int getMaxTableNameLength() {
		return 0;
	}

	@Override
	public int getMaxTablesInSelect() {
		return 0;
	}

	@Override
	public int getMaxUserNameLength() {
		return 0;
	}

	@Override
	public int getResultSetHoldability() {
		// Matches supportsResultSetHoldability, which accepts only CLOSE_CURSORS_AT_COMMIT.
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public int getSQLStateType() {
		// sqlStateSQL is the DatabaseMetaData constant for SQL:2003 SQLSTATE codes.
		return sqlStateSQL;
	}

	@Override
	public boolean insertsAreDetected(int p0) {
		return false;
	}

	@Override
	public boolean isCatalogAtStart() {
		return true;
	}

	@Override
	public boolean isReadOnly() {
		// Read-only status follows the connection's own setting.
		return connection.isReadOnly();
	}

	@Override
	public boolean isWrapperFor(Class<?> p0) {
		return p0.isInstance(this);
	}

	@Override
	public boolean locatorsUpdateCopy() {
		return false;
	}

	@Override
	public boolean nullPlusNonNullIsNull() {
		return true;
	}

	@Override
	public boolean nullsAreSortedAtEnd() {
		return false;
	}

	@Override
	public boolean nullsAreSortedAtStart() {
		return false;
	}

	@Override
	public boolean nullsAreSortedHigh() {
		return false;
	}

	@Override
	public boolean nullsAreSortedLow() {
		// Nulls sort lower than any other value, so they come first in ascending order.
		return true;
	}

	@Override
	public boolean othersDeletesAreVisible(int p0) {
		return false;
	}

	@Override
	public boolean othersInsertsAreVisible(int p0) {
		return false;
	}

	@Override
	public boolean othersUpdatesAreVisible(int p0) {
		return false;
	}

	@Override
	public boolean ownDeletesAreVisible(int p0) {
		return false;
	}

	@Override
	public boolean ownInsertsAreVisible(int p0) {
		return false;
	}

	@Override
	public boolean ownUpdatesAreVisible(int p0) {
		return false;
	}

	@Override
	public boolean storesLowerCaseIdentifiers() {
		return false;
	}

	@Override
	public boolean storesLowerCaseQuotedIdentifiers() {
		return false;
	}

	@Override
	public boolean storesMixedCaseIdentifiers() {
		return true;
	}

	@Override
	public boolean storesMixedCaseQuotedIdentifiers() {
		return true;
	}

	@Override
	public boolean storesUpperCaseIdentifiers() {
		return false;
	}

	@Override
	public boolean storesUpperCaseQuotedIdentifiers() {
		return false;
	}

	@Override
	public boolean supportsANSI92EntryLevelSQL() {
		return true;
	}

	@Override
	public boolean supportsANSI92FullSQL() {
		return false;
	}

	@Override
	public boolean supportsANSI92IntermediateSQL() {
		return false;
	}

	@Override
	public boolean supportsAlterTableWithAddColumn() {
		return false;
	}

	@Override
	public boolean supportsAlterTableWithDropColumn() {
		return false;
	}

	@Override
	public boolean supportsBatchUpdates() {
		return false;
	}

	@Override
	public boolean supportsCatalogsInDataManipulation() {
		return true;
	}

	@Override
	public boolean supportsCatalogsInIndexDefinitions() {
		return false;
	}

	@Override
	public boolean supportsCatalogsInPrivilegeDefinitions() {
		return false;
	}

	@Override
	public boolean supportsCatalogsInProcedureCalls() {
		return false;
	}

	@Override
	public boolean supportsCatalogsInTableDefinitions() {
		return true;
	}

	@Override
	public boolean supportsColumnAliasing() {
		return true;
	}

	@Override
	public boolean supportsConvert() {
		return false;
	}

	@Override
	public boolean supportsConvert(int p0, int p1) {
		return false;
	}

	@Override
	public boolean supportsCoreSQLGrammar() {
		return true;
	}

	@Override
	public boolean supportsCorrelatedSubqueries() {
		return true;
	}

	@Override
	public boolean supportsDataDefinitionAndDataManipulationTransactions() {
		return false;
	}

	@Override
	public boolean supportsDataManipulationTransactionsOnly() {
		return false;
	}

	@Override
	public boolean supportsDifferentTableCorrelationNames() {
		return true;
	}

	@Override
	public boolean supportsExpressionsInOrderBy() {
		return true;
	}

	@Override
	public boolean supportsExtendedSQLGrammar() {
		return false;
	}

	@Override
	public boolean supportsFullOuterJoins() {
		return true;
	}

	@Override
	public boolean supportsGetGeneratedKeys() {
		return false;
	}

	@Override
	public boolean supportsGroupByBeyondSelect() {
		return true;
	}

	@Override
	public boolean supportsGroupByUnrelated() {
		return true;
	}

	@Override
	public boolean supportsGroupBy() {
		return true;
	}

	@Override
	public boolean supportsIntegrityEnhancementFacility() {
		return false;
	}

	@Override
	public boolean supportsLikeEscapeClause() {
		// LIKE escape support depends on whether HBaseDriverConfig lists "LIKE" among the
		// supported operators.
		return Arrays.asList(HBaseDriverConfig.getSupportedOperators()).contains("LIKE");
	}

	@Override
	public boolean supportsLimitedOuterJoins() {
		return true;
	}

	@Override
	public boolean supportsMinimumSQLGrammar() {
		return true;
	}

	@Override
	public boolean supportsMixedCaseIdentifiers() {
		return true;
	}

	@Override
	public boolean supportsMixedCaseQuotedIdentifiers() {
		return true;
	}

	@Override
	public boolean supportsMultipleOpenResults() {
		return false;
	}

	@Override
	public boolean supportsMultipleResultSets() {
		return false;
	}

	@Override
	public boolean supportsMultipleTransactions() {
		return false;
	}

	@Override
	public boolean supportsNamedParameters() {
		return false;
	}

	@Override
	public boolean supportsNonNullableColumns() {
		return false;
	}

	@Override
	public boolean supportsOpenCursorsAcrossCommit() {
		return false;
	}

	@Override
	public boolean supportsOpenCursorsAcrossRollback() {
		return false;
	}

	@Override
	public boolean supportsOpenStatementsAcrossCommit() {
		return false;
	}

	@Override
	public boolean supportsOpenStatementsAcrossRollback() {
		return false;
	}

	@Override
	public boolean supportsOrderByUnrelated() {
		return true;
	}

	@Override
	public boolean supportsOuterJoins() {
		return true;
	}

	@Override
	public boolean supportsPositionedDelete() {
		return false;
	}

	@Override
	public boolean supportsPositionedUpdate() {
		return false;
	}

	@Override
	public boolean supportsResultSetConcurrency(int p0, int p1) {
		// Only read-only concurrency is accepted, and only for the result set types
		// supportsResultSetType accepts.
		return supportsResultSetType(p0) && p1 == ResultSet.CONCUR_READ_ONLY;
	}

	@Override
	public boolean supportsResultSetHoldability(int p0) {
		return p0 == ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public boolean supportsResultSetType(int p0) {
		// Forward-only and scroll-insensitive result sets are supported; scroll-sensitive ones are
		// not.
		return p0 == ResultSet.TYPE_FORWARD_ONLY || p0 == ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	@Override
	public boolean supportsSavepoints() {
		return false;
	}

	@Override
	public boolean supportsSchemasInDataManipulation() {
		return true;
	}

	@Override
	public boolean supportsSchemasInIndexDefinitions() {
		return false;
	}

	@Override
	public boolean supportsSchemasInPrivilegeDefinitions() {
		return false;
	}

	@Override
	public boolean supportsSchemasInProcedureCalls() {
		return false;
	}

	@Override
	public boolean supportsSchemasInTableDefinitions() {
		return true;
	}

	@Override
	public boolean supportsSelectForUpdate() {
		return false;
	}

	@Override
	public boolean supportsStatementPooling() {
		return false;
	}

	@Override
	public boolean supportsStoredFunctionsUsingCallSyntax() {
		return false;
	}

	@Override
	public boolean supportsStoredProcedures() {
		return false;
	}

	@Override
	public boolean supportsSubqueriesInComparisons() {
		return true;
	}

	@Override
	public boolean supportsSubqueriesInExists() {
		return true;
	}

	@Override
	public boolean supportsSubqueriesInIns() {
		return true;
	}

	@Override
	public boolean supportsSubqueriesInQuantifieds() {
		return false;
	}

	@Override
	public boolean supportsTableCorrelationNames() {
		return true;
	}

	@Override
	public boolean supportsTransactionIsolationLevel(int p0) {
		// Only TRANSACTION_NONE is accepted, which matches getDefaultTransactionIsolation and
		// supportsTransactions returning false.
		return p0 == Connection.TRANSACTION_NONE;
	}

	@Override
	public boolean supportsTransactions() {
		return false;
	}

	@Override
	public boolean supportsUnionAll() {
		return false;
	}

	@Override
	public boolean supportsUnion() {
		// Neither UNION nor UNION ALL is reported as supported.
		return false;
	}

	@Override
	public boolean updatesAreDetected(int p0) {
		return false;
	}

	@Override
	public boolean usesLocalFilePerTable() {
		return false;
	}

	@Override
	public boolean usesLocalFiles() {
		// Reports that no local files are used at all, consistent with usesLocalFilePerTable
		// above.
		return false;
	}
}

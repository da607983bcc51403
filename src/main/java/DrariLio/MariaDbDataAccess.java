/*
 * Adapts the generic JDBC data access layer to MariaDB. It loads a fixed driver class and builds a
 * connection URL from the server, port, database, user and password options. It declares the
 * database's type catalogue and reads long binary, long text and timestamp columns in its own way.
 * Merge and temp-table creation generate SQL and run it through execute. createTempTable copies a
 * source table's structure by rewriting the output of SHOW CREATE TABLE under the new table name.
 */
package DrariLio;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * MariaDb implementation of the Jdbc.
 */
public class MariaDbDataAccess extends JdbcDataAccess
{
	/**
	 * createDriver always loads this class, and isMariaDbUrl also matches this name as text inside
	 * a URL.
	 */
	public static final String DRIVER_CLASS = "org.mariadb.jdbc.Driver";
	public static final String CONNECTION_CLASS = "org.mariadb.jdbc.MariaDbConnection";

	/**
	 * parseConnectionInfo strips this prefix before matching the rest of the URL against
	 * URL_TEMPLATE's Server, Port and Database fields.
	 */
	private static final String[]URL_PREFIXES = new String[] { "jdbc:mariadb:" };
	private static final String URL_TEMPLATE = "${Server}:${Port}/${Database}";

	public MariaDbDataAccess(DataAccessConnection aConnection)
	{
		super(aConnection);
	}

	@Override
	public ConnectionOptions getConnectionOptions()
	{
		// The base options are fetched first and then overridden, and the result is kept in the
		// connectionOptions field as well as returned.
		connectionOptions = super.getConnectionOptions();
		connectionOptions.propertyNames = new String[]{"database", "server"};
		connectionOptions.propertiesEnabled = true;
		return connectionOptions;
	}

	@Override
	public ColumnMeta[] getColumns(String aCatalog, String aSchema, String aTable, String aColumn) throws Exception
	{
		// Text columns are tagged CharacterSet with their character set, in which change events carry their values.
		ColumnMeta[] columns = super.getColumns(aCatalog, aSchema, aTable, aColumn);
		QueryParameters params = new QueryParameters();
		params.add(new QueryParameter("TABLE_SCHEMA", aCatalog));
		params.add(new QueryParameter("TABLE_NAME", aTable));
		Hashtable<String, String> charsets = new Hashtable<String, String>();
		for (Object[] row : readRows("SELECT COLUMN_NAME, CHARACTER_SET_NAME FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = "
				+ "COALESCE(?, DATABASE()) AND TABLE_NAME = ? AND CHARACTER_SET_NAME IS NOT NULL", params))
			charsets.put(((String) row[0]).toLowerCase(), (String) row[1]);
		for (int i = 0; i < columns.length; i++)
		{
			String charset = charsets.get(columns[i].getName().toLowerCase());
			if (charset != null)
				columns[i] = ColumnMeta.withTags(columns[i], new Hashtable<String, String>(java.util.Map.of("CharacterSet", charset)));
		}
		return columns;
	}

	@Override
	public CatalogInfo[] getCatalogs() throws Exception
	{
		// jdbcConnection is only usable after ensureConnection, so the metadata call must come
		// after it.
		ensureConnection();
		log("Invoking getCatalogs()", 5);
		return readCatalogs(new ResultReader(jdbcConnection.getMetaData().getCatalogs()));
	}

	@Override
	public SchemaInfo[] getSchemas(String aCatalog) throws Exception
	{
		ensureConnection();
		log(StringUtils.format("Invoking getSchemas({0})", new String[] { aCatalog }), 5);
		// Passing null as the JDBC schema pattern means schema names are not narrowed; only
		// aCatalog restricts the result.
		return readSchemas(new ResultReader(jdbcConnection.getMetaData().getSchemas(aCatalog, null)), aCatalog);
	}

	@Override
	public String getProductName()
	{
		return "MariaDBDataAccess";
	}

	@Override
	public void mergeTable(ColumnRef aDestination, ColumnRef aSource, ColumnFilter aCondition) throws Exception 
	{
		// This check runs before anything touches the database, so unsupported setups fail without
		// side effects.
		if (!supportsMerge())
		{
			throw new OperationNotSupportedException(ErrorMessages.format("The merge operation is not supported in {0} data base.", new Object []{getDatabaseType()}));
		}

		// Both catalog and schema are normalized along with the table name, so the column lookup
		// and the generated SQL use the same form of the name.
		String loaderName = normalizeName(aSource.getTable());
		aSource = ColumnRef.create(normalizeName(aSource.getCatalog()), normalizeName(aSource.getSchema()), loaderName).resolve();

		ColumnMeta[] sourceColumns = getColumns(aSource.getCatalog(), aSource.getSchema(), aSource.getTable(), null);
		List columns = new ArrayList();
		List indexes = new ArrayList();
		// Every source column name is collected in order, and only the positions of columns
		// matching aCondition are recorded. For example, columns a, b, c with b matching give
		// columns [a, b, c] and fieldIndexes [1].
		for (int i = 0, n = sourceColumns.length; i < n; i++)
		{
			ColumnMeta column = sourceColumns[i];

			columns.add(column.getName());

			if (ColumnFilterUtils.matches(column, aCondition))
			{
				indexes.add(Integer.valueOf(i));
			}
		}

		int[] fieldIndexes = new int [indexes.size()];
		for (int c = 0; c < fieldIndexes.length; c++)
		{
			fieldIndexes[c] = ((Integer)indexes.get(c)).intValue();
		}

		// buildMergeSql receives both formatted table names, the full column list and the
		// positions of the columns that matched aCondition.
		String sql = sqlGenerator.buildMergeSql(formatTableName(aSource), formatTableName(aDestination), columns, 
			fieldIndexes);

		SqlStatement qry = new SqlStatement(sql, null, ParseState.UNPARSED);

		execute(new ResponseHandler(qry, 1), null, 0);
	}

	@Override
	public ColumnRef createTempTable(ColumnRef aSourceTable, ColumnRef aTemplateTable, boolean aIsTemporary, ColumnFilter aScript) throws Exception
	{
		String loaderTableName = normalizeName(aTemplateTable.getTable());
		aTemplateTable = ColumnRef.create(normalizeName(aTemplateTable.getCatalog()), normalizeName(aTemplateTable.getSchema()), loaderTableName).resolve();
		String loaderTemplate = formatTableName(aTemplateTable);

		// For a temporary table, any existing table of that name is dropped first, so the CREATE
		// below does not collide with it.
		if (aIsTemporary)
		{
			SqlStatement qry = new SqlStatement("DROP TABLE IF EXISTS " + loaderTemplate, null, ParseState.UNPARSED);
			execute(new ResponseHandler(qry, 1), null, 0);
		}

		ResultReader result = null;
		String createTable = null;
		try
		{
			// MariaDB returns the full DDL in the "Create Table" column. The finally block closes
			// the reader even when the empty-schema check throws.
			result = executeQuery("SHOW CREATE TABLE " + formatTableName(aSourceTable), null);
			if (result.next())
			{
				String tableSchema = result.getString("Create Table");
				if (StringUtils.isEmpty(tableSchema))
				{
					throw ErrorMessages.createException(getDatabaseType(), "Failed to create the temp table '{0}'. Error message: [{1}].", new Object [] {loaderTemplate, StringUtils.format("Unable to retrieve the create table information for the original table '{0}'.", aSourceTable.getQualifiedName())});
				}
				
				createTable = createTableSql(tableSchema, loaderTemplate);
			}
		}
		finally
		{
			if (result != null)
			{
				result.close();
			}
		}

		// The DDL is run only after the reader is closed, so the two statements never overlap.
		SqlStatement qry = new SqlStatement(createTable, null, ParseState.UNPARSED);
		execute(new ResponseHandler(qry, 1), null, 0);
		return aTemplateTable;		
	}

	@Override
	public String getDatabaseType()
	{
		return "Maria";
	}

	@Override
	protected DriverConnectionFactory getConnectionFactory(String aJdbcUrl, String aJdbcDriverFile, HashMap<String, String> aOptions) throws Exception
	{
		// The URL, driver file and options are ignored; the same driver class is
		// always loaded.
		return DriverConnectionFactory.load(DRIVER_CLASS);
	}

	@Override
	protected TableNameMapper createDialect()
	{
		return new TableNameMapper(this, true, true);
	}

	@Override
	protected String getCatalogName(ResultReader aReader) throws Exception
	{
		// The catalog name is read from the TABLE_CAT column of the metadata row.
		return aReader.getString("TABLE_CAT");
	}

	@Override
	protected String buildConnectionUrl(HashMap<String, String> options) throws Exception
	{
		StringBuffer sbUrl = new StringBuffer();

		String server = (String) options.get("server");

		if (server == null || server.length() <= 0)
		{
			throw new JsonException(getDatabaseType(), "You must provide a server to connect.");
		}

		sbUrl.append("jdbc:mysql://").append(server).append(":");

		String port = (String) options.get("port");

		if (port != null && port.length() > 0)
		{
			//Server name or address, port
			sbUrl.append(port).append("/");

			//Database name
			String database = (String) options.get("database");
			if (database != null && database.length() > 0)
			{
				sbUrl.append(database);
			}
			sbUrl.append("?");

			//User
			String user = (String) options.get("user");
			if (user != null && user.length() > 0)
			{
				sbUrl.append("user=").append(user).append("&");
			}

			//Password
			String password = (String) options.get("password");
			if (password != null && password.length() > 0)
			{
				sbUrl.append("password=").append(password);
			}
		}
		else
		{
			throw new JsonException(getDatabaseType(), "To connect please provide a value for port.");
		}

		return sbUrl.toString();
	}

	@Override
	protected String selectLastInsertId(String aColumn, String aCatalog, String aSchema, String aTable) throws Exception
	{
		ColumnRef columnRef = ColumnRef.create(aCatalog, aSchema, aTable);
		String tableToSelect = formatTableName(columnRef.resolve());
		// The column name is wrapped in backticks as the alias, so LAST_INSERT_ID() comes back
		// under the caller's column name.
		return StringUtils.format("SELECT LAST_INSERT_ID() AS `{0}` FROM {1}", new String [] { aColumn, tableToSelect });
	}

	@Override
	public Object convertValue(Object value, int dataType, int jdbcType) throws Exception
	{
		// UUID values are stored as strings
		if (dataType == 66647)
		{
			return value.toString();
		}

		return super.convertValue(value, dataType, jdbcType);
	}

	@Override
	protected int translateErrorCode(int code)
	{
		// Code 2004 is returned unchanged instead of going through the base class's translation.
		if (code == 2004)
			return 2004;
		return super.translateErrorCode(code);
	}
	/**
	 * Reads past CREATE, TABLE and the quoted or bare table identifier, then keeps the original
	 * text from the reader's position onward. For example, "CREATE TABLE `t` (id INT)" with
	 * tableName "`t2`" yields "CREATE TABLE `t2`" followed by "(id INT)". The method throws if the
	 * DDL does not start with CREATE TABLE.
	 */
	private String createTableSql(String tableDefinitionSQL, String tableName) throws Exception
	{
		//Skip "CREATE TABLE <name>" and keep the rest of the original definition under the new table name.
		Tokenizer reader = new Tokenizer(tableDefinitionSQL);
		reader.expect("CREATE");
		reader.expect("TABLE");
		SqlParseUtils.skipIdentifier(reader, sqlGenerator.getQuoteChars());
		return "CREATE TABLE " + tableName + " " + tableDefinitionSQL.substring(reader.getPosition());
	}

	@Override
	protected Object readValue(ResultSet aReader, int aIndex, int aType) throws Exception 
	{
		Object oValue = null;

		// aIndex is zero-based while JDBC columns start at 1, hence aIndex + 1 in every branch.
		if (aType == Types.LONGVARBINARY)
		{
			oValue = aReader.getBinaryStream(aIndex + 1);
		}
		else if (aType == Types.LONGVARCHAR)
		{
			oValue = aReader.getString(aIndex + 1);
		}
		else if (aType == Types.TIMESTAMP)
		{
			Timestamp time = aReader.getTimestamp(aIndex + 1);
			// When convertTimestamps is set, only non-null values pass through convertTimestamp; a
			// SQL NULL stays null either way.
			if(convertTimestamps)
			{
				if (time != null)
					oValue = convertTimestamp(time);
				else
					oValue = null;
			}
			else
				oValue = time;
		}
		else
		{
			oValue = super.readValue(aReader, aIndex, aType);
		}

		return oValue;
	}

	@Override
	protected java.util.Vector getTypeInfo()
	{
		// Several entries share a JDBC dataType at different precisions, such as VARCHAR up to 255
		// and LONGTEXT at Integer.MAX_VALUE. createFormat holds {0} and {1} placeholders that are
		// named in order by createParams.
		Vector srcDataTypes = new Vector();
		DataTypeInfo lType;

		lType = new DataTypeInfo();
		lType.typeName = "VARCHAR";
		lType.dataType = Types.VARCHAR;
		lType.precision = 255;
		lType.createFormat = "VARCHAR({0})";
		lType.createParams = "length";
		lType.genericTypeName = "VARCHAR";
		lType.fixedPrecision = false;
		lType.bestMatch = true;
		lType.defaultPrecision = null;
		lType.defaultScale = null;
		srcDataTypes.add(lType);

		lType = new DataTypeInfo();
		lType.typeName = "LONGTEXT";
		lType.dataType = Types.VARCHAR;
		lType.precision = Integer.MAX_VALUE;
		lType.createFormat = "LONGTEXT";
		lType.createParams = null;
		lType.genericTypeName = "VARCHAR";
		lType.fixedPrecision = true;
		lType.bestMatch = true;
		lType.defaultPrecision = null;
		lType.defaultScale = null;
		srcDataTypes.add(lType);

		lType = new DataTypeInfo();
		lType.typeName = "CHAR";
		lType.dataType = Types.CHAR;
		lType.precision = 255;
		lType.createFormat = "CHAR({0})";
		lType.createParams = "length";
		lType.genericTypeName = "CHAR";
		lType.fixedPrecision = false;
		lType.bestMatch = true;
		lType.defaultPrecision = null;
		lType.defaultScale = null;
		srcDataTypes.add(lType);

		// This second LONGTEXT entry declares dataType CHAR but mappedType VARCHAR, so unbounded
		// CHAR data has the same LONGTEXT type as unbounded VARCHAR.
		lType = new DataTypeInfo();
		lType.typeName = "LONGTEXT";
		lType.mappedType = Types.VARCHAR;
		lType.dataType = Types.CHAR;
		lType.precision = Integer.MAX_VALUE;
		lType.createFormat = "LONGTEXT";
		lType.createParams = null;
		lType.genericTypeName = "CHAR";
		lType.fixedPrecision = true;
		lType.bestMatch = true;
		lType.defaultPrecision = null;
		lType.defaultScale = null;
		srcDataTypes.add(lType);

		lType = new DataTypeInfo();
		lType.typeName = "BIT";
		lType.dataType = Types.BOOLEAN;
		lType.precision = 5;
		lType.createFormat = "BIT";
		lType.createParams = null;
		lType.genericTypeName = "BIT";
		lType.fixedPrecision = true;
		lType.bestMatch = true;
		lType.defaultPrecision = null;
		lType.defaultScale = null;
		srcDataTypes.add(lType);		

		lType = new DataTypeInfo();
		lType.typeName = "BINARY";
		lType.dataType = Types.BINARY;
		lType.precision = Integer.MAX_VALUE;
		lType.createFormat = "BINARY({0})";
		lType.createParams = "length";
		lType.genericTypeName = "BINARY";
		lType.fixedPrecision = false;
		lType.bestMatch = true;
		lType.defaultPrecision = null;
		lType.defaultScale = null;
		srcDataTypes.add(lType);

		lType = new DataTypeInfo();
		lType.typeName = "LONGBLOB";
		lType.dataType = Types.VARBINARY;
		lType.precision = Integer.MAX_VALUE;
		lType.createFormat = "LONGBLOB";
		lType.createParams = null;
		lType.genericTypeName = "VARBINARY";
		lType.fixedPrecision = true;
		lType.bestMatch = true;
		lType.defaultPrecision = null;
		lType.defaultScale = null;
		srcDataTypes.add(lType);

		//Number type
		lType = new DataTypeInfo();
		lType.typeName = "BIGINT";
		lType.dataType = Types.BIGINT;
		lType.precision = 19;
		lType.createFormat = "BIGINT";
		lType.createParams = null;
		lType.genericTypeName = "BIGINT";
		lType.fixedPrecision = true;
		lType.bestMatch = true;
		lType.defaultPrecision = null;
		lType.defaultScale = null;
		srcDataTypes.add(lType);

		lType = new DataTypeInfo();
		lType.typeName = "INT";
		lType.dataType = Types.INTEGER;
		lType.precision = 10;
		lType.createFormat = "INT";
		lType.createParams = null;
		lType.genericTypeName = "INTEGER";
		lType.fixedPrecision = true;
		lType.bestMatch = true;
		lType.defaultPrecision = null;
		lType.defaultScale = null;
		srcDataTypes.add(lType);

		lType = new DataTypeInfo();
		lType.typeName = "SMALLINT";
		lType.dataType = Types.SMALLINT;
		lType.precision = 5;
		lType.createFormat = "SMALLINT";
		lType.createParams = null;
		lType.genericTypeName = "SMALLINT";
		lType.fixedPrecision = true;
		lType.bestMatch = true;
		lType.defaultPrecision = null;
		lType.defaultScale = null;
		srcDataTypes.add(lType);

		lType = new DataTypeInfo();
		lType.typeName = "FLOAT";
		lType.dataType = Types.FLOAT;
		lType.precision = 24;
		lType.createFormat = "FLOAT";
		lType.createParams = null;
		lType.genericTypeName = "FLOAT";
		lType.fixedPrecision = true;
		lType.bestMatch = true;
		lType.defaultPrecision = null;
		lType.defaultScale = null;
		srcDataTypes.add(lType);

		lType = new DataTypeInfo();
		lType.typeName = "DOUBLE";
		lType.dataType = Types.DOUBLE;
		lType.precision = 53;
		lType.createFormat = "DOUBLE";
		lType.createParams = null;
		lType.genericTypeName = "DOUBLE";
		lType.fixedPrecision = true;
		lType.bestMatch = true;
		lType.defaultPrecision = null;
		lType.defaultScale = null;
		srcDataTypes.add(lType);

		lType = new DataTypeInfo();
		lType.typeName = "DECIMAL";
		lType.dataType = Types.DECIMAL;
		// DECIMAL is the only numeric entry with bestMatch false and with default precision and
		// scale set, 30 and 0, below its maximum precision of 65.
		lType.precision = 65;
		lType.createFormat = "DECIMAL({0}, {1})";
		lType.createParams = "precision, scale";
		lType.genericTypeName = "DECIMAL";
		lType.fixedPrecision = true;
		lType.bestMatch = false;
		lType.defaultPrecision = "30";
		lType.defaultScale = "0";
		srcDataTypes.add(lType);

		lType = new DataTypeInfo();
		lType.typeName = "DATE";
		lType.dataType = Types.DATE;
		lType.precision = 3;
		lType.createFormat = "DATE";
		lType.createParams = null;
		lType.genericTypeName = "DATE";
		lType.fixedPrecision = true;
		lType.bestMatch = true;
		lType.defaultPrecision = null;
		lType.defaultScale = null;
		srcDataTypes.add(lType);

		lType = new DataTypeInfo();
		lType.typeName = "TIME";
		lType.dataType = Types.TIME;
		lType.precision = 5;
		lType.createFormat = "TIME";
		lType.createParams = null;
		lType.genericTypeName = "TIME";
		lType.fixedPrecision = true;
		lType.bestMatch = true;
		lType.defaultPrecision = null;
		lType.defaultScale = null;
		srcDataTypes.add(lType);

		lType = new DataTypeInfo();
		lType.typeName = "TIMESTAMP";
		// This entry uses a custom dataType with mappedType TIMESTAMP, while the DATETIME entry
		// below carries Types.TIMESTAMP directly; both have genericTypeName TIMESTAMP.
		lType.dataType = 132184;
		lType.mappedType = Types.TIMESTAMP;
		lType.precision = 8;
		lType.createFormat = "TIMESTAMP";
		lType.createParams = null;
		lType.genericTypeName = "TIMESTAMP";
		lType.fixedPrecision = true;
		lType.bestMatch = true;
		lType.defaultPrecision = null;
		lType.defaultScale = null;
		srcDataTypes.add(lType);

		lType = new DataTypeInfo();
		lType.typeName = "VARCHAR(36)";
		// The UUID entry stores 36-character VARCHAR values; its custom dataType is the one
		// convertValue matches to turn values into strings.
		lType.dataType = 66647;
		lType.mappedType = Types.VARCHAR;
		lType.precision = 36;
		lType.createFormat = "VARCHAR({0})";
		lType.createParams = null;
		lType.genericTypeName = "UUID";
		lType.fixedPrecision = false;
		lType.bestMatch = false;
		lType.defaultPrecision = null;
		lType.defaultScale = null;
		srcDataTypes.add(lType);		
		
		lType = new DataTypeInfo();
		lType.typeName = "DATETIME";
		lType.dataType = Types.TIMESTAMP;
		lType.precision = 6;
		lType.createFormat = "DATETIME";
		lType.createParams = null;
		lType.genericTypeName = "TIMESTAMP";
		lType.fixedPrecision = true;
		lType.bestMatch = true;
		lType.defaultPrecision = null;
		lType.defaultScale = null;
		srcDataTypes.add(lType);

		return srcDataTypes;
	}

	@Override
	protected Hashtable parseConnectionInfo(String aInfo) throws Exception
	{
		// The URL prefix is stripped, the remainder is matched against URL_TEMPLATE, and
		// ConnectionInfoParser turns the match into a Hashtable.
		return ConnectionInfoParser.parse(StringUtils.matchTemplate(stripUrlPrefix(aInfo, URL_PREFIXES), URL_TEMPLATE));
	}

	public static boolean isMariaDbUrl(String aUrl)
	{
		// Null or empty URLs are rejected first; otherwise the URL qualifies if it contains
		// "MARIA" or the driver class name.
		return !StringUtils.isEmpty(aUrl) && (StringUtils.contains(aUrl, "MARIA", true) || StringUtils.contains(aUrl, DRIVER_CLASS, true));
	}
}

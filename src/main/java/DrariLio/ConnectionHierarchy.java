/*
 * Builds the rows of the two-column system table "sys_connection_hierarchy", where each row pairs
 * a context name with the JSON text that defines it. fetchRows first emits one row for
 * each name in RESOURCE_NAMES, reading a bundled resource whose path comes from that name. When
 * the connection has a profile archive, it then adds one row for each fixed archive entry. A
 * non-null Context parameter filters both sets through StringUtils.equalsIgnoreCase. The column layout
 * comes from columnSchemas, which initialize fills.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

class ConnectionHierarchy extends SystemTable
{
	/**
	 * These positions match the order initialize creates the columns in: Context at 0, Definition
	 * at 1.
	 */
	public static final int DEFINITION_INDEX = 1;
	public static final int CONTEXT_INDEX    = 0;

	public static final String[] RESOURCE_NAMES = HBaseDriverConfig.schemaSuffixes;

	public ConnectionHierarchy() throws Exception
	{
		super("sys_connection_hierarchy");
	}

	@Override
	public void initialize() throws Exception
	{
		columnSchemas = new Column [2];
		columnSchemas[0] = createColumn(0, "Context", 255);
		columnSchemas[1] = createColumn(1, "Definition", 20000);
		super.initialize();
	}

	// Return column values for each row
	@Override
	public java.util.List<RequestParam> fetchRows(DriverConnection connection, SqlStatement statement, QueryExpression query, QueryParameters parameters) throws Exception
	{
		String context = getParameterValue(query, "Context", parameters);
		java.util.List tableValues = new ArrayList();
		Column[] columns = selectColumns(columnSchemas, null);
		HashMap colIndexes = buildColumnIndex(columns);

		for (int i = 0; i < RESOURCE_NAMES.length; i++)
		{
			String tableName = RESOURCE_NAMES[i];
			if (context == null || StringUtils.equalsIgnoreCase(context, tableName))
			{
				// The resource path drops the first character of the name, so a name "_abc" reads
				// "/resources/abc.json".
				String fileName = "/resources/" + tableName.substring(1) + ".json";
				String definition = null;

				try
				{
					definition = StringUtils.readResource(fileName, "UTF-8");
				}
				catch (Exception e)
				{
					// Failing to read a bundled resource aborts the whole call, so no rows are
					// returned at all.
					throw ErrorFactory.createException(ErrorCategory.CORE, e, "Error reading the resource file : '{0}'", new Object [] {fileName});
				}

				Vector values = new Vector(columns.length);
				// setSize fills the Vector with nulls so that set() at fixed indexes works; set()
				// on an empty Vector would throw.
				values.setSize(columns.length);
				values.set(CONTEXT_INDEX, tableName);
				values.set(DEFINITION_INDEX, definition);

				VectorRowSet rowSet = new VectorRowSet(false, colIndexes, values, null);
				InputSection rowData = new InputSection("", rowSet);

				tableValues.add(new ParamSource(rowData, true));
			}
		}

		ProfileArchive profile = connection.getProfileArchive();
		if (profile != null)
		{
			// The array holds pairs: an even slot is the archive path and the next odd slot is the
			// row name, which is why the loop steps by 2.
			String[] tableNames = 
			{
				"Resources/ado.json", "_api_ado",
				"Resources/jdbc.json", "_api_jdbc",
				"Resources/synch.json", "_api_synch",
				"Resources/enthubh.json", "_api_enthubh",
				"Resources/datahubh.json", "_api_datahubh",
			};

			for (int i = 0; i < tableNames.length; i+=2)
			{
				String tableName = tableNames[i+1];

				if (context == null || StringUtils.equalsIgnoreCase(context, tableName))
				{
					String definition = null;

					try
					{
						definition = profile.readEntry(tableNames[i], false);
					}
					catch (Exception e)
					{
						// Unlike a missing bundled resource, a missing archive entry is only
						// logged, and its row is still added with a null Definition.
						connection.log(2, LogCategory.HIERARCHY, "Warning: Unable to find the '{0}' hierarchy in the profile archive.", new Object [] {tableName});
					}

					Vector values = new Vector(columns.length);
					values.setSize(columns.length);
					values.set(CONTEXT_INDEX, tableName);
					values.set(DEFINITION_INDEX, definition);

					VectorRowSet rowSet = new VectorRowSet(false, colIndexes, values, null);
					InputSection rowData = new InputSection("", rowSet);
					tableValues.add(new ParamSource(rowData, true));
				}
			}
		}

		return tableValues;
	}

}

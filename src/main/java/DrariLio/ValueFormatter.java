/*
 * Turns typed parameter values into strings for SQL, depending on their JDBC type and the
 * connection's settings. formatValue sends timestamps to formatDateTime, which reparses them using
 * PreferredDateFormats and writes them out in DatetimeFormat, in GMT if configured. DOUBLE, FLOAT
 * and BIGINT values are formatted for the connection's culture, converting string values through
 * formatObject first. init fills the instance fields from a RequestHandle's attributes and
 * properties.
 */
package DrariLio;

import java.sql.Types;
import java.util.Vector;

public class ValueFormatter
{
	protected Vector values = new Vector();
	protected RequestHandle context = null;
	protected RequestParam result = null;
	protected DriverConnection connection = null;
	protected SqlBuilder sqlBuilder;
	protected SqlStatement query;
	protected QueryParameters parameters;
	protected String dialect;

	/**
	 * The "connection" attribute must be present, because the SqlBuilder setup and getDialect both
	 * use it. Context properties are copied into result before the connection settings are applied
	 * to it.
	 */
	protected void init(RequestHandle context) throws JsonException
	{
		this.context = context;
		connection = (DriverConnection)context.getAttribute("connection");
		query = (SqlStatement)context.getAttribute("query");
		parameters = (QueryParameters)context.getAttribute("parameters");
		sqlBuilder = new SqlBuilder();
		sqlBuilder.setConnection(connection);
		result = context.getRequestParam();
		StringUtils.copyProperties(context.getProperties(), result, false);
		ConnectionPropertiesBuilder.applyConnectionSettings(context, result);
		dialect = connection.getDialect();
	}

	public static String formatValue(int dataType, TypedValue value, int targetType, DriverConnection connection) throws JsonException
	{
		try
		{
			// A NULL value returns null before any type branch runs, so no formatter ever sees it.
			if (value.isNull())
				return null;

			if (dataType == Types.TIMESTAMP)
			{
				return formatDateTime(value.format(null), connection);
			}
			else if (dataType == Types.DOUBLE || dataType == Types.FLOAT || dataType == Types.BIGINT)
			{
				// A string number is converted only when the connection has a Culture property;
				// otherwise the value goes straight to culture-aware formatting.
				if (value.getType() == DataType.STRING && !StringUtils.isEmpty(connection.getProperty("Culture")))
				{
					return formatObject(value.format(null), dataType, targetType, connection);
				}
				else
				{
					return value.formatWithCulture(null, connection.getCultureSettings().getCulture());
				}
			}
			else
			{
				return value.format(null);
			}
		}
		catch (Exception ex)
		{
			// Any failure, including parse or conversion errors, comes back as a JsonException
			// through ExceptionWrapper.
			throw ErrorFactory.wrap(ex);
		}
	}

	public static String formatDateTime(String givenDateTime, DriverConnection connection) throws JsonException
	{
		// Empty input gives null, and with no connection the text is returned as given, unparsed.
		if (StringUtils.isEmpty(givenDateTime))
		{
			return null;
		}

		if (connection == null)
		{
			return givenDateTime;
		}

		String outputFormat = connection.getProperty("DatetimeFormat");
		String inputFormat = connection.getProperty("PreferredDateFormats");
		// A missing PreferredDateFormats becomes an empty string before parsing.
		inputFormat = StringUtils.defaultIfEmpty(inputFormat, "");
		ParsedTime time = ParsedTime.parse(givenDateTime, inputFormat);

		// For example, an output format "yyyy-MM-dd HH:mm:ss zzz" becomes "yyyy-MM-dd HH:mm:ss Z"
		// before formatGmt runs; without the flag, the format is used as is.
		if (connection.getBooleanProperty("convertdatetimetogmt", false))
		{
			//Use the standard UTC time zone identifier in the output format.
			outputFormat = StringUtils.replace(outputFormat, "zzz", "Z");
			return time.formatGmt(outputFormat, true);
		}

		return time.format(outputFormat);
	}

	public static String formatObject(String givenValue, int aSourceDataType, int aTargetDataType, DriverConnection aConn) throws JsonException
	{
		if (aConn == null)
		{
			return givenValue;
		}

		// The converter goes from the source type to the target type, but the TypedValue is still
		// tagged with the source type when it is formatted.
		Object converted = aConn.getTypeConverter().convert(givenValue, aSourceDataType, aTargetDataType);

		TypedValue tv = new TypedValue(aSourceDataType, converted, null);

		return tv.formatWithCulture(null, aConn.getCultureSettings().getCulture());
	}
}

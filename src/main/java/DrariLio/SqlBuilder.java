package DrariLio;

/**
 * Writes values as the text of SQL literals for a connection (ValueFormatter with its settings).
 */
class SqlBuilder {

	private DriverConnection connection;

	void setConnection(DriverConnection connection) {
		this.connection = connection;
	}

	/** The text of a value compared with a column of targetType (java.sql.Types); null for NULL. */
	String formatValue(TypedValue value, int targetType) throws JsonException {
		return ValueFormatter.formatValue(value.getSqlType(), value, targetType, connection);
	}
}

package DrariLio;

import java.io.File;

/**
 * The settings of a connection as the script locator reads them: its properties (Location, the
 * provider settings), its schema, its log and the driver's home folder.
 */
class ProviderSettings {

	private final DriverConnection connection;

	ProviderSettings(DriverConnection connection) {
		this.connection = connection;
	}

	DriverConnection getConnection() {
		return connection;
	}

	TraceLogger getLogger() {
		return new TraceLogger(connection);
	}

	/** The limiter of calls to the service's API; HBase's REST interface sets no limit. */
	Object getApiCallLimiter() {
		return null;
	}

	boolean getBoolean(ProviderProperty property, boolean defaultValue) {
		return connection.getBooleanProperty(property.name(), defaultValue);
	}

	boolean isEnabled(ProviderProperty property) {
		return getBoolean(property, false);
	}

	/** The schema the scripts belong to: the connection's. */
	String getSchema() {
		return connection.getSchema();
	}

	String getProperty(String name) {
		return connection.getProperty(name);
	}

	boolean getBooleanProperty(String name, boolean defaultValue) {
		return connection.getBooleanProperty(name, defaultValue);
	}

	/** The repository of customized scripts; none is configured for this driver. */
	ScriptRepository getCustomRepository() {
		return null;
	}

	/** The static file system scripts are read from instead of the Location folder; none for this driver. */
	StaticFileSystem getStaticFileSystem() {
		return null;
	}

	/** The folder of the schema scripts (the Location property). */
	String getLocation() {
		return connection.getProperty("Location");
	}

	/** The folder of the driver's classes (the folder holding its jar). */
	String getHomePath() {
		File code = new File(HBaseDriverConfig.getProviderInfo("Location"));
		return code.isFile() ? code.getParent() : code.getPath();
	}

	/** The comma-separated values of the property; null when it is unset. */
	String[] getStrings(ProviderProperty property) {
		String value = connection.getProperty(property.name());
		return StringUtils.isEmpty(value) ? null : StringUtils.split(value, ",", true, false);
	}

	/** The class the property names (RSBKnownOperations); null when it is unset. */
	Object getValue(ProviderProperty property) throws JsonException {
		String value = connection.getProperty(property.name());
		if (StringUtils.isEmpty(value))
			return null;
		try {
			return Class.forName(value.trim());
		} catch (ClassNotFoundException e) {
			throw new JsonException(property.name(), "No class is named " + value + ".", e);
		}
	}
}

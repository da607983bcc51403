package DrariLio;

/**
 * The schema of a connection: what the script locator reads of it.
 */
abstract class SchemaProvider {

	/** The connection settings the scripts run with. */
	public abstract ProviderSettings getSettings();

	public boolean getBoolean(ProviderProperty property, boolean dflt) {
		return getSettings().getBoolean(property, dflt);
	}
}

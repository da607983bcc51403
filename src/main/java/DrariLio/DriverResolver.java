package DrariLio;

/**
 * Finds the class that serves a name (a connection URL or an operation name).
 */
interface DriverResolver {

	void setProperty(String url, String property, String value) throws JsonException;

	ResolvedDriver resolve(String url, int usageMode) throws JsonException;
}

package DrariLio;

/**
 * Reads values out of parsed JSON data (maps, lists and scalars).
 */
class JsonDataReader {
	final Object data;

	JsonDataReader(Object data) {
		this.data = data;
	}
}

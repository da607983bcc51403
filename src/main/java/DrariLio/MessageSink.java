package DrariLio;

/**
 * Receives output entries, records and pairs.
 */
public interface MessageSink {

	/**
	 * Adds an entry to the indicated section.
	 *
	 * @param section   The section to write to.
	 * @param text      The text to write.
	 */
	void addEntry(int section, String text);

	/**
	 * Adds a new record to the indicated section.
	 * 
	 * @param name		The name of the record.
	 * @param text      The record text.
	 * @param section   The section to write to.
	 */
	void addRecord(String name, String text, int section);

	/**
	 * Adds the specified value as an entry in the specified record.
	 * 
	 * @param name		The name of the record.
	 * @param text      The entry text.
	 * @param section   The section to write to.
	 */
	void addNamedRecord(String name, String text, int section);

	/**
	 * Adds a key-value pair.
	 * 
	 * @param key		The pair key.
	 * @param value		The pair value.
	 */
	void addPair(String key, String value);

	/**
	 * Adds a key-value pair as a named entry.
	 * 
	 * @param key		The pair key.
	 * @param value		The pair value.
	 */
	void addNamedPair(String key, String value);
}

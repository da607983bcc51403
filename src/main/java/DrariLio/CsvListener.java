package DrariLio;

/**
 * Receives the values and row ends that CsvParser reads.
 */
interface CsvListener {
	void addValue(String value);

	void endRow();
}

package DrariLio;

/**
 * Receives each row an operation pushes.
 */
interface RowHandler {

	void handleRow(RequestParam row) throws JsonException;
}

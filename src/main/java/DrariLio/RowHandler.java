package DrariLio;

/**
 * Receives each row an operation pushes.
 */
public interface RowHandler {

	void handleRow(RequestParam row) throws JsonException;
}

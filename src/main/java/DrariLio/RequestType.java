package DrariLio;

/**
 * An operation run on a RequestHandle: it reads the handle's inputs and pushes output rows.
 */
public interface RequestType {

	/** Reads the rows of the handle's "query" from its "source" (a TableSource). */
	RequestType CALL_TABLE_DATA = new TableDataCall();

	String getDescription();

	void execute(RequestHandle handle) throws JsonException;
}

package DrariLio;

/**
 * An operation run on a RequestHandle: it reads the handle's inputs and pushes output rows.
 */
interface RequestType {

	String getDescription();

	void execute(RequestHandle handle) throws JsonException;
}

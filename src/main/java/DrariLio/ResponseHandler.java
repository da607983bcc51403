package DrariLio;

/**
 * Takes the responses of a request.
 */
interface ResponseHandler {

	/** The query it answers. */
	QueryDefinition getQuery();

	String getQueryId();
}

package DrariLio;

/**
 * An operation ClassRegistry registers (RSSBUS.COREOPS.*). Minimal part written for ClassRegistry to
 * compile; issue 8 gives the operations their work.
 */
abstract class BaseTask {

	protected void execute(Request request) throws Exception {
		handle(request);
	}

	protected void handle(Request request) throws Exception {
		throw new JsonException(getClass().getSimpleName(), "The operation is not available.");
	}
}

package DrariLio;

/**
 * The web request a hosted request of the script engine answers.
 */
interface WebExecHttpContext {

	WebRequest getRequest();

	interface WebRequest {

		String getMethod();

		String getHeader(String name);

		/** The URL of the request, without its query. */
		String getUrl();
	}
}

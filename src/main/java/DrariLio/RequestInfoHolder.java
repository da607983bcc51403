package DrariLio;

/**
 * The web request the current thread answers. The driver hosts no web server, so there is none.
 */
class RequestInfoHolder {

	static WebExecHttpContext current() {
		return null;
	}
}

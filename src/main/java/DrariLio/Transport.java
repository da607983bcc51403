package DrariLio;

/**
 * How a connection's requests travel: over TLS when the Server is an https URL.
 */
class Transport {

	/** How many requests of a connection travel side by side. */
	private static final int PARALLEL_REQUESTS = 4;

	private final boolean secure;
	private final int timeout;

	Transport(boolean secure) {
		this(secure, 0);
	}

	private Transport(boolean secure, int timeout) {
		this.secure = secure;
		this.timeout = timeout;
	}

	static Transport forConnection(DriverConnection connection) {
		String server = connection.getProperty("Server");
		String timeout = connection.getProperty("Timeout");
		return new Transport(server != null && server.toLowerCase().startsWith("https://"),
				timeout == null || !timeout.trim().matches("\\d+") ? 0 : Integer.parseInt(timeout.trim()));
	}

	Transport copy() {
		return new Transport(secure, timeout);
	}

	/** The number of requests that travel side by side. */
	int getQueue() {
		return PARALLEL_REQUESTS;
	}

	/** The Timeout in seconds, or the default when it is not set (0). */
	int getTimeout(int defaultSeconds) {
		return timeout > 0 ? timeout : defaultSeconds;
	}

	boolean isSecure() {
		return secure;
	}
}

package DrariLio;

/**
 * How a connection's requests travel: over TLS when the Server is an https URL.
 */
class Transport {

	private final boolean secure;

	Transport(boolean secure) {
		this.secure = secure;
	}

	static Transport forConnection(DriverConnection connection) {
		String server = connection.getProperty("Server");
		return new Transport(server != null && server.toLowerCase().startsWith("https://"));
	}

	Transport copy() {
		return new Transport(secure);
	}

	boolean isSecure() {
		return secure;
	}
}

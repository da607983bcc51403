package DrariLio;

/**
 * The session of a ConnectionManager: the key that names it, until it is closed.
 */
class SessionContext {

	private final ConnectionManager manager;
	private String sessionKey;

	SessionContext(ConnectionManager manager) {
		this.manager = manager;
	}

	void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	void close() {
		sessionKey = null;
	}
}

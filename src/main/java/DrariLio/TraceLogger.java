package DrariLio;

/**
 * Writes the script engine's log lines to the connection's log (Logfile, Verbosity).
 */
class TraceLogger {

	private final DriverConnection connection;

	TraceLogger(DriverConnection connection) {
		this.connection = connection;
	}

	void log(int level, String category, String message) {
		connection.log(level, category + ": " + message);
	}
}

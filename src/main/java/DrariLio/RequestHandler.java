package DrariLio;

/**
 * Runs the request of a session on a connection: the query of the session's handler, with the
 * parameters of its listener, through the connection's SQL engine.
 */
class RequestHandler {

	protected final DriverConnection connection;

	RequestHandler(DriverConnection connection) {
		this.connection = connection;
	}

	public Request executeRequest(RequestSession session) throws Exception {
		return connection.getEngine().execute(session.getHandler().getQuery(), session.getParameters());
	}
}

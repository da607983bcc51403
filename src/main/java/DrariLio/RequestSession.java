package DrariLio;

/**
 * The state of one request made on a connection: its id, handler, parameters, status, headers,
 * cookies and transport.
 */
interface RequestSession {

	DriverConnection getConnection();

	String getRequestId();

	void close() throws Exception;

	ResponseHandler getHandler();

	void setHandler(ResponseHandler handler);

	QueryParameters getParameters();

	void setParameters(QueryParameters parameters);

	int getStatus();

	void setStatus(int status);

	boolean isSecure();

	String[] getHeaderNames();

	String getHeader(String name);

	void setHeader(String name, String value);

	CookieStore getState();

	Transport getTransport();

	void setTransport(Transport transport);
}

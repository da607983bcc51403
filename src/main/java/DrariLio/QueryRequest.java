package DrariLio;

import java.util.Hashtable;

/**
 * A request to run a script or operation for a statement: the statement, its handler and
 * parameters, the behaviour flags, the input attributes and the HTTP method (0 GET, 1 POST, 2 MERGE,
 * 3 DELETE, 4 GETDELETED).
 */
class QueryRequest {

	private Object statement;
	private ResponseHandler handler;
	private QueryParameters parameters;
	private int behavior;
	private Hashtable attributes;
	private int httpMethod;

	/** A GET request for the statement (null: none) with the input attributes. */
	static QueryRequest create(Object statement, Hashtable attributes) {
		QueryRequest request = new QueryRequest();
		request.statement = statement;
		request.attributes = attributes;
		return request;
	}

	Object getStatement() {
		return statement;
	}

	ResponseHandler getHandler() {
		return handler;
	}

	QueryParameters getParameters() {
		return parameters;
	}

	int getBehavior() {
		return behavior;
	}

	Hashtable getAttributes() {
		return attributes;
	}

	int getHttpMethod() {
		return httpMethod;
	}
}

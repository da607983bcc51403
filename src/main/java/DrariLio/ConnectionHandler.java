/*
 * Handler built from a context that is also a listener and adds no members.
 */
package DrariLio;

class ConnectionHandler extends AbstractHandler<RequestType, ResultType, ErrorType> implements Listener {

	public ConnectionHandler(Context context) {
		super(context);
	}

}

/*
 * Task whose execute step passes each request straight to handle.
 */
package DrariLio;

class ForwardingHandler extends BaseTask{

	@Override
	protected void execute(Request request) throws Exception {
		handle(request);
	}
	
}

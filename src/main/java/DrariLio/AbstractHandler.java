package DrariLio;

/**
 * A handler of requests of type A with results of type B and errors of type C, in its context.
 */
abstract class AbstractHandler<A, B, C> {

	protected final Context context;

	AbstractHandler(Context context) {
		this.context = context;
	}
}

package DrariLio;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Named state a request's operations keep while the request runs (the "statestore" context).
 */
@SuppressWarnings("serial")
class StateStore extends ConcurrentHashMap<String, Object> {

	private final TraceLogger logger;

	StateStore(TraceLogger logger) {
		this.logger = logger;
	}
}

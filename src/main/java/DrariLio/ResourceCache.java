package DrariLio;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects a session keeps by name while it lasts, such as the class loaders of library folders.
 */
@SuppressWarnings("serial")
class ResourceCache extends ConcurrentHashMap<String, Object> {

	private final SessionContext session;

	ResourceCache(SessionContext session) {
		this.session = session;
	}
}

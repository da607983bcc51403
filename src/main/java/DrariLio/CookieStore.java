package DrariLio;

import java.util.HashMap;
import java.util.Map;

/**
 * The cookies of a request by name, starting from the given ones (none for null).
 */
@SuppressWarnings("serial")
class CookieStore extends HashMap<String, String> {

	CookieStore(Map<String, String> cookies) {
		if (cookies != null)
			putAll(cookies);
	}
}

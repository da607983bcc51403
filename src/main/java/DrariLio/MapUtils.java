package DrariLio;

import java.util.Map;

/**
 * Lookups in maps keyed by name.
 */
class MapUtils {

	static Object get(Map map, String key) {
		return map.get(key);
	}
}

/*
 * Looks up a named value in a supplied map, falling back to a caller's default.
 */
package DrariLio;

import java.util.Map;

/**
 * Reads environment values.
 */
class EnvUtils {

	static String getValue(String name, String defaultValue, Map<String, String> environment) {
		// A null map and a missing name both yield the default.
		String value = environment == null ? null : environment.get(name);
		return value == null ? defaultValue : value;
	}
}

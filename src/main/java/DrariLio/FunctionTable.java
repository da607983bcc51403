package DrariLio;

import java.util.Map;
import java.util.TreeMap;

/**
 * The functions and formatters by name (in any case), as ClassRegistry finds them. Minimal part for ClassRegistry
 * to compile; the functions branch's table (all functions and formatters) takes its place.
 */
final class FunctionTable {

	static final Map<String, Class> registered = new TreeMap<String, Class>(String.CASE_INSENSITIVE_ORDER);

	private FunctionTable() {
	}
}

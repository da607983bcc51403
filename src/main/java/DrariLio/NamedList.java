package DrariLio;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Values by name in the order first put; putting a name again replaces its value.
 */
class NamedList<V> {

	private final LinkedHashMap<String, V> items = new LinkedHashMap<String, V>();

	void put(String name, V value) {
		items.put(name, value);
	}

	List<V> toList() {
		return new ArrayList<V>(items.values());
	}
}

package DrariLio;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of named string values: the inputs of an operation, a row it outputs, or request options.
 * Names are case-insensitive and keep their order; a name may hold several values.
 */
class RequestParam {

	private final LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, List<String>> values = new LinkedHashMap<String, List<String>>();
	private boolean autoReset;
	private boolean overwrite = true;
	private final List<String> columns = new ArrayList<String>();
	private boolean exists;

	/**
	 * Replaces the value of a name; a name ending in '#' adds a value to the name before it.
	 */
	public void set(String name, String value) {
		if (name.endsWith("#")) {
			add(name.substring(0, name.length() - 1), value);
			return;
		}
		String key = name.toLowerCase();
		names.put(key, name);
		List<String> list = new ArrayList<String>();
		list.add(value);
		values.put(key, list);
	}

	public void setValue(String name, String value) {
		set(name, value);
	}

	/**
	 * Sets a value of a column the column filter accepts: replaces it, or adds another value when
	 * overwrite is off.
	 */
	public void put(String name, String value) {
		if (!columns.isEmpty() && !columns.contains("*") && !columns.contains(name.toLowerCase()))
			return;
		if (overwrite)
			set(name, value);
		else
			add(name, value);
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	/** Accepts only the given column in put ("*" accepts every column; no filter accepts all). */
	public void setColumnFilter(String name) {
		columns.clear();
		addColumn(name);
	}

	public void addColumn(String name) {
		columns.add(name.toLowerCase());
	}

	/** Marks the row as found. */
	public void setExists(boolean exists) {
		this.exists = exists;
	}

	public boolean exists() {
		return exists;
	}

	public void add(String name, String value) {
		String key = name.toLowerCase();
		names.putIfAbsent(key, name);
		values.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
	}

	/** The first value of a name, or null. */
	public String get(String name) {
		List<String> list = values.get(name.toLowerCase());
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/** The first value of a name, as get gives it, for callers that handle a read error. */
	public String getValue(String name) throws JsonException {
		return get(name);
	}

	public int getCount(String name) {
		List<String> list = values.get(name.toLowerCase());
		return list == null ? 0 : list.size();
	}

	public String getValueAt(String name, int index) {
		List<String> list = values.get(name.toLowerCase());
		return list == null || index >= list.size() ? null : list.get(index);
	}

	/** Removes a name, or every name for "*". */
	public void remove(String name) {
		if (name.equals("*")) {
			clear();
			return;
		}
		names.remove(name.toLowerCase());
		values.remove(name.toLowerCase());
	}

	public void clear() {
		names.clear();
		values.clear();
	}

	/** The names, as first set. */
	public List<String> names() {
		return new ArrayList<String>(names.values());
	}

	public RequestParam copy() {
		RequestParam copy = new RequestParam();
		copy.names.putAll(names);
		for (String key : values.keySet())
			copy.values.put(key, new ArrayList<String>(values.get(key)));
		return copy;
	}

	/** Whether the row is cleared after each push. */
	public void setAutoReset(boolean autoReset) {
		this.autoReset = autoReset;
	}

	public boolean isAutoReset() {
		return autoReset;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String key : values.keySet())
			sb.append(sb.length() > 0 ? ", " : "").append(names.get(key)).append('=').append(values.get(key));
		return sb.toString();
	}

	private boolean enabled = true;
	private Map<?, ?> headers;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** The names of the values setValues takes: name to column index (null: column numbers from 1). */
	public void setHeaders(Map<?, ?> headers) {
		this.headers = headers;
	}

	/** Sets a value for each column of the row, named by the headers; a String[] value adds each. */
	public void setValues(List<?> row) {
		String[] columnNames = new String[row.size()];
		if (headers != null) {
			for (Map.Entry<?, ?> e : headers.entrySet()) {
				int index = ((Number) e.getValue()).intValue();
				if (index < columnNames.length)
					columnNames[index] = String.valueOf(e.getKey());
			}
		}
		for (int i = 0; i < columnNames.length; i++) {
			String name = headers == null ? String.valueOf(i + 1) : columnNames[i];
			Object value = row.get(i);
			if (name == null)
				continue;
			if (value instanceof String[]) {
				remove(name);
				for (String v : (String[]) value)
					add(name, v);
			} else {
				set(name, value == null ? null : value.toString());
			}
		}
	}
}

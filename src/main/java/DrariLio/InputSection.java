package DrariLio;

/**
 * A named set of values of a request (its inputs "_input", "_meta", "_data"), copied to the request's
 * inputs by RequestBuilder.commit.
 */
class InputSection extends RequestParam {

	InputSection() {
	}

	/** A section holding the values of a row (a null value is left out); name: the section's name, unused here. */
	InputSection(String name, VectorRowSet row) {
		for (java.util.Map.Entry<String, Object> value : row.getValues().entrySet())
			if (value.getValue() != null)
				set(value.getKey(), value.getValue().toString());
	}

	/** Drops the values of the names the pattern selects ("*": all) before new ones are added. */
	void select(String pattern) {
		remove(pattern);
	}

	/** Sets a value; a name ending in '#' adds one. */
	void addValue(String name, String value) {
		set(name, value);
	}

	/** Adds the values of another section; with overwrite, a name's values replace those it has. */
	void load(Object source, boolean overwrite) {
		RequestParam values = (RequestParam) source;
		for (String name : values.names()) {
			if (overwrite)
				remove(name);
			for (int i = 0; i < values.getCount(name); i++)
				add(name, values.getValueAt(name, i));
		}
	}
}

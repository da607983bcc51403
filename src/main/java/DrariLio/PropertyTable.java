package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection properties, read from records of 18 strings each (see PropertyDefinition).
 */
class PropertyTable {

	static final int FIELDS = 18;

	private final List<PropertyDefinition> properties = new ArrayList<PropertyDefinition>();

	PropertyTable(String[] values) {
		for (int i = 0; i + FIELDS <= values.length; i += FIELDS)
			properties.add(new PropertyDefinition(values, i));
	}

	List<PropertyDefinition> getProperties() {
		return properties;
	}

	/** The property of that name, ignoring case, or null. */
	PropertyDefinition find(String name) {
		for (PropertyDefinition p : properties)
			if (p.name.equalsIgnoreCase(name))
				return p;
		return null;
	}
}

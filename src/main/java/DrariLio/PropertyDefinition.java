package DrariLio;

/**
 * One connection property: its record's fields 0 (display name), 1 (description), 2 (type),
 * 3 (allowed values), 4 (default), 5 (category), 6 (required), 9 (mask) and 10 (name).
 */
class PropertyDefinition {

	final String displayName;
	final String description;
	final String type;
	final String allowedValues;
	final String defaultValue;
	final String category;
	final boolean required;
	final String mask;
	final String name;

	PropertyDefinition(String[] values, int offset) {
		displayName = values[offset];
		description = values[offset + 1];
		type = values[offset + 2];
		allowedValues = values[offset + 3];
		defaultValue = values[offset + 4];
		category = values[offset + 5];
		required = Boolean.parseBoolean(values[offset + 6]);
		mask = values[offset + 9];
		name = values[offset + 10];
	}

	String[] getChoices() {
		return allowedValues.isEmpty() ? null : allowedValues.split(",");
	}
}

package DrariLio;

/**
 * An attribute of a script node, with its value as written in the script.
 */
class NodeAttribute {

	private final String name;
	private final String value;

	NodeAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

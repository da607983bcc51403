package DrariLio;

/**
 * What a script keyword does when its node runs. This base runs the node's children in order (the
 * script's root runs so).
 */
class Keyword {

	void run(ScriptNode node, RequestBuilder builder) throws JsonException {
		builder.runChildren(node);
	}

	/** The keyword of an element name: rsb:info, rsb:set, rsb:call, rsb:push, rsb:script; null for a data element. */
	static Keyword forElement(String elementName) throws JsonException {
		if (!elementName.startsWith("rsb:"))
			return null;
		switch (elementName.substring(4)) {
		case "script":
			return new Keyword();
		case "info":
			return new ResultKeyword();
		case "set":
			return new SetKeyword();
		case "call":
			return new CallKeyword();
		case "push":
			return new PushKeyword();
		default:
			throw new JsonException("Script", "Unknown keyword " + elementName + ".");
		}
	}
}

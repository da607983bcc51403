package DrariLio;

/**
 * rsb:set attr="name" value="...": sets an attribute of the current item to the evaluated value; a
 * name ending in '#' adds a value to it.
 */
class SetKeyword extends Keyword {

	@Override
	void run(ScriptNode node, RequestBuilder builder) throws JsonException {
		String attr = node.getAttribute("attr");
		if (StringUtils.isEmpty(attr))
			throw new JsonException("Script", "rsb:set needs the attribute attr.");
		String value = node.getAttribute("value");
		builder.getResult().getOutput().set(attr, value == null ? "" : builder.evaluate(value));
	}
}

package DrariLio;

/**
 * rsb:call op="name" ...: runs the operation found by that name, with the connection's request
 * parameters and the call's other attributes (evaluated) as its inputs. For each row the operation outputs, the row is
 * the current item and the call's children run; a call without children outputs each row.
 */
class CallKeyword extends Keyword {

	@Override
	void run(ScriptNode node, RequestBuilder builder) throws JsonException {
		String name = node.getAttribute("op");
		if (StringUtils.isEmpty(name))
			throw new JsonException("Script", "rsb:call needs the attribute op.");
		RequestType op = builder.loadOperation(builder.evaluate(name));
		RequestHandle handle = builder.getResult();
		RequestParam inputs = handle.getConnection() == null ? new RequestParam() : handle.getConnection().newRequest(null).getInputs();
		for (NodeAttribute a : node.attributes)
			if (!a.getName().equals("op"))
				inputs.set(a.getName(), builder.evaluate(a.getValue()));
		handle.run(op, inputs, row -> {
			if (node.childCount() == 0)
				handle.pushRow();
			else
				builder.runChildren(node);
		});
	}
}

package DrariLio;

/**
 * rsb:info: the result a script outputs. Its attr children are the columns (name, type, key, desc);
 * its rsb:set children are attributes of the result, which SourceLocator reads. With the input @info
 * it outputs one row per column (ColumnName, DataType, IsKey, Description) and ends the script.
 */
class ResultKeyword extends Keyword {

	@Override
	void run(ScriptNode node, RequestBuilder builder) throws JsonException {
		RequestHandle handle = builder.getResult();
		if (handle.getInput("@info") == null)
			return;
		for (int i = 0; i < node.childCount(); i++) {
			ScriptNode column = node.child(i);
			if (!column.name.equals("attr"))
				continue;
			RequestParam row = handle.newRow();
			row.set("ColumnName", column.getAttribute("name"));
			row.set("DataType", StringUtils.defaultIfEmpty(column.getAttribute("type"), "string"));
			row.set("IsKey", String.valueOf(StringUtils.toBoolean(column.getAttribute("key"), false)));
			if (column.getAttribute("desc") != null)
				row.set("Description", column.getAttribute("desc"));
			handle.pushRow();
		}
		handle.newRow();
		builder.stop();
	}
}

/*
 * Formatter remove: deletes count characters from the attribute value starting at a zero-based
 * index, or everything from that index when count is absent.
 */
package DrariLio;

public class RemoveFunction extends FormatterBase implements AttributeFormatter {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | remove(integer_index[, integer_count])]'" + " desc='Deletes characters from the attribute value; begins at the zero-based" + " index specified by the first parameter.'><ns prefix=String "
			+ "        name=http://www.vendor.example/formatters/string />"
			+ "<input name='index' desc='The position to begin deleting the characters.' required='true' />"
			+ "<input name='count' desc='The optional number of characters to delete. If not provided all characters starting from the specified index will be deleted.' required='false' />"
			+ "<output desc='The string that represents the attribute value after the specified number of characters has been deleted.'/></rsb:info>";
	}

	@Override
	public String evaluate(String value, String[] args) throws JsonException {
		if (args.length < 1)
			throw new JsonException(StringUtils.getClassName(this), "You must set at least one parameter.");
		// Runs after the argument count check but before any argument is parsed.
		if (StringUtils.isEmpty(value))
			return "";

		// Negative indexes clamp to 0.
		int fromIndex = Math.max(StringUtils.toInt(args[0], 0), 0);
		if (fromIndex >= value.length())
			return value;

		int count = args.length > 1 ? StringUtils.toInt(args[1], value.length()) : value.length();
		// A zero or negative count deletes nothing.
		if (count <= 0)
			return value;

		// Keeps the prefix and whatever lies past the deleted span: "abcdef" with index 2, count 3
		// gives "ab" + "f" = "abf"; Math.min stops an over-long count at the string end.
		return value.substring(0, fromIndex) + value.substring(Math.min(value.length(), fromIndex + count), value.length());
	}
}

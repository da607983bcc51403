/*
 * Builds an HBase RowFilter description. parse turns a two-item argument list such as (compareOp,
 * type:value) into a filter. toJson writes the op, comparator type and value as JSON, and the
 * value is base64-encoded unless the comparator is a substring or regex one.
 */
package DrariLio;

import java.util.ArrayList;

class HBaseRowFilter extends HBaseFilterBase {

	String compareOp;
	String comparatorType;

	/**
	 * Leaves compareOp and comparatorType null. They must be set through the setters before
	 * toJson, or the text "null" is written for them.
	 */
	public HBaseRowFilter(String condition) {
		super.value = condition;
	}

	public HBaseRowFilter(String compareOp, String comparatorType, String condition) {
		this.compareOp = compareOp;
		this.comparatorType = comparatorType;
		super.value = condition;
	}

	/**
	 * Parse Row Filter object
	 * 
	 * @param expr
	 *            - parameters for RowFilter: compareOp, type : comparator
	 * @return RowFilter
	 */
	public static HBaseRowFilter parse(ArrayList<String> expr) throws JsonException {

		if (expr != null && expr.size() == 2) {
			String value = expr.get(1);
			// Splits only at the first colon, so "binary:a:b" gives type "binary" and value "a:b".
			int pos = value.indexOf(':');
			if (pos != -1) {
				return new HBaseRowFilter(compareOp(expr.get(0)), StringUtils.comparatorType(value.substring(0, pos).toUpperCase()),
						value.substring(pos + 1));
			}
		}
		// Reached for a null list, a list whose size is not two, or a second item with no colon.
		throw ErrorFactory.wrap(new ErrorInfo("RowFilter expected two parameter, such as RowFilter(compareOp, comparator:value)"));

	}

	public void setCompareOp(String compareOp) {
		this.compareOp = compareOp;
	}

	public void setComparatorType(String comparatorType) {
		this.comparatorType = comparatorType;
	}

	private String encodeValue() throws JsonException {
		if ("SubstringComparator".equals(comparatorType) || "RegexStringComparator".equals(comparatorType))
			return StringUtils.unquote(super.value);
		else
			return StringUtils.encodeBase64(StringUtils.unquote(super.value));
	}

	@Override
	public String toJson() throws JsonException {

		StringBuilder sb = new StringBuilder();
		sb.append("{\"type\":\"RowFilter\",\"op\":\"");
		sb.append(compareOp);
		sb.append("\",\"comparator\":{\"type\":\"");
		sb.append(comparatorType);
		sb.append("\",\"value\":\"");
		sb.append(encodeValue());
		sb.append("\"}}");

		return sb.toString();

	}

}

package DrariLio;

/**
 * A filter of an HBase REST scanner, written as the JSON of the scanner model.
 */
abstract class HBaseFilterBase {

    // the filter's operand as written, such as a row key
    protected String value;

    public abstract String toJson() throws JsonException;

    /**
     * The HBase compare operation of a comparison symbol (=, &lt;&gt; or !=, &lt;, &lt;=, &gt;, &gt;=), or null.
     */
    static String compareOp(String symbol) {
        switch (symbol) {
            case "=": return "EQUAL";
            case "<>":
            case "!=": return "NOT_EQUAL";
            case "<": return "LESS";
            case "<=": return "LESS_OR_EQUAL";
            case ">": return "GREATER";
            case ">=": return "GREATER_OR_EQUAL";
            default: return null;
        }
    }

    /**
     * The JSON comparator: its value in base64, or as text for the substring and regular-expression comparators.
     */
    static String comparatorJson(String comparatorType, String value) {
        boolean text = "SubstringComparator".equals(comparatorType) || "RegexStringComparator".equals(comparatorType);
        return "{\"type\":\"" + comparatorType + "\",\"value\":\"" + (text ? jsonEscape(value) : StringUtils.encodeBase64(value)) + "\"}";
    }

    static String jsonEscape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

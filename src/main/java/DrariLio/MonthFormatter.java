package DrariLio;

/**
 * The month (1..12) of a datetime text.
 */
class MonthFormatter {

	String evaluate(String value) throws JsonException {
		return String.valueOf(ParsedTime.parse(value).getMonth());
	}
}

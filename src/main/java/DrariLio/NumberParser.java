package DrariLio;

/**
 * Reads numbers given as text to the string functions.
 */
final class NumberParser {

	private NumberParser() {
	}

	/** Reads the text as a double into result[0]; false when it is no number. */
	static boolean tryParse(String text, double[] result) {
		try {
			result[0] = Double.parseDouble(text.trim());
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** The error for a value given to a function that is no number. */
	static JsonException invalidNumber(String function, String value) {
		return new JsonException(function, "The value '" + value + "' is not a valid number.");
	}
}

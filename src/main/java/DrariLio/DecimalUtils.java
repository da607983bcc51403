package DrariLio;

import java.math.BigDecimal;

/**
 * Decimal numbers given to the formatters as text.
 */
final class DecimalUtils {

	private DecimalUtils() {
	}

	/** The number the text gives, or the default when it is empty or no number. */
	static BigDecimal parse(String text, BigDecimal defaultValue) {
		try {
			return StringUtils.isEmpty(text) ? defaultValue : new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The number without an exponent. */
	static String format(BigDecimal value) {
		return value.toPlainString();
	}
}

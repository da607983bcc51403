/*
 * Each conversion goes through toNumber, toDate or a TimeValue parse, and convert(value,
 * sourceType, destType) picks one of these by the destination java.sql.Types code. Numbers narrow
 * through Number's intValue, longValue and so on, so the text "12.9" read as an INTEGER gives 12.
 */
package DrariLio;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;

/**
 * Converts values between the SQL types. Dates and timestamps are ParsedTime values, times TimeValue
 * values; text is read as a number, a date (with the input patterns, else as ParsedTime.parse reads it)
 * or a time. Null gives the default (or null); a value that can't be converted is an error.
 */
class TypeConverter {

	/**
	 * Null or empty means text dates are read by ParsedTime.parse alone.
	 */
	private final String datePatterns;

	TypeConverter() {
		this(null);
	}

	/** datePatterns: ';'-separated patterns dates and times are read with first. */
	TypeConverter(String datePatterns) {
		this.datePatterns = datePatterns;
	}

	int toInt(Object value, int defaultValue) throws JsonException {
		return value == null ? defaultValue : toNumber(value).intValue();
	}

	long toLong(Object value, long defaultValue) throws JsonException {
		return value == null ? defaultValue : toNumber(value).longValue();
	}

	double toDouble(Object value, double defaultValue) throws JsonException {
		return value == null ? defaultValue : toNumber(value).doubleValue();
	}

	String toStringValue(Object value, String defaultValue) {
		if (value == null)
			return defaultValue;
		// toPlainString keeps a BigDecimal out of exponent form: 1E+3 gives "1000".
		return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
	}

	BigDecimal convert(Object value, BigDecimal defaultValue) throws JsonException {
		if (value == null)
			return defaultValue;
		Number n = toNumber(value);
		// Going through toString keeps a Double's shortest text: 0.1 becomes the decimal 0.1, not
		// its binary expansion.
		return n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
	}

	double convert(Object value, double defaultValue) throws JsonException {
		return toDouble(value, defaultValue);
	}

	float convert(Object value, float defaultValue) throws JsonException {
		return value == null ? defaultValue : toNumber(value).floatValue();
	}

	long convert(Object value, long defaultValue) throws JsonException {
		return toLong(value, defaultValue);
	}

	int convert(Object value, int defaultValue) throws JsonException {
		return toInt(value, defaultValue);
	}

	/** A copy of a ParsedTime; a java.util.Date or text as a ParsedTime. */
	ParsedTime toDate(Object value, ParsedTime defaultValue) throws JsonException {
		if (value == null)
			return defaultValue;
		// The copy lets callers such as the TIMESTAMP case set its kind without changing the value
		// passed in.
		if (value instanceof ParsedTime)
			return ((ParsedTime) value).copy();
		if (value instanceof Date)
			return new ParsedTime((Date) value);
		if (value instanceof TimeValue) {
			TimeValue t = (TimeValue) value;
			// A time alone gets the date 1900-01-01 and is marked KIND_TIME.
			ParsedTime time = new ParsedTime(1900, 1, 1, t.getHour(), t.getMinute(), t.getSecond(), t.getNano());
			time.setKind(ParsedTime.KIND_TIME);
			return time;
		}
		if (value instanceof String)
			return StringUtils.isEmpty(datePatterns) ? ParsedTime.parse((String) value) : ParsedTime.parse((String) value, datePatterns);
		throw new JsonException("TypeConverter", "The value '" + value + "' is not a valid datetime.");
	}

	/** The value as a value of destType (java.sql.Types); sourceType is the type it has. */
	Object convert(Object value, int sourceType, int destType) throws JsonException {
		if (value == null)
			return null;
		switch (destType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
			return toStringValue(value, null);
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return toInt(value, 0);
		case Types.BIGINT:
			return toLong(value, 0);
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return toDouble(value, 0);
		case Types.DECIMAL:
		case Types.NUMERIC:
			return convert(value, BigDecimal.ZERO);
		case Types.BIT:
		case Types.BOOLEAN:
			// Any non-zero number is true; other values go to StringUtils.toBoolean with false as
			// its default.
			return value instanceof Number ? ((Number) value).doubleValue() != 0 : StringUtils.toBoolean(value, false);
		case Types.DATE: {
			ParsedTime date = toDate(value, null);
			// Keeps only year, month and day, dropping the time of day.
			ParsedTime day = new ParsedTime(date.getYear(), date.getMonth(), date.getDay());
			day.setKind(ParsedTime.KIND_DATE);
			return day;
		}
		case Types.TIMESTAMP: {
			ParsedTime date = toDate(value, null);
			date.setKind(ParsedTime.KIND_TIMESTAMP);
			return date;
		}
		case Types.TIME:
			// A TimeValue passes through unchanged; text is read with the configured patterns and
			// the US locale.
			if (value instanceof TimeValue)
				return value;
			if (value instanceof String)
				return TimeValue.parseWithPatternList((String) value, datePatterns, true, java.util.Locale.US);
			ParsedTime time = toDate(value, null);
			// Other values take the hour, minute, second and nanoseconds of their datetime.
			return TimeValue.ofHmsNanos(time.getHour(), time.getMinute(), time.getSecond(), time.getNanos());
		default:
			// Types not listed return the value as it is, without conversion.
			return value;
		}
	}

	/**
	 * Booleans count as 1 and 0; any other non-number is read from its trimmed text as a
	 * BigDecimal, and text that is no number is a JsonException.
	 */
	private static Number toNumber(Object value) throws JsonException {
		if (value instanceof Number)
			return (Number) value;
		if (value instanceof Boolean)
			return (Boolean) value ? 1 : 0;
		try {
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new JsonException("TypeConverter", "The value '" + value + "' is not a valid number.");
		}
	}
}

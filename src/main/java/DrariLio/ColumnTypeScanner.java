/*
 * Accumulates one type name per column. Each call to scan detects a non-empty value's type and
 * widens it with the column's type so far, setType overrides the stored type, and getType reads
 * the result.
 */
package DrariLio;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.HashMap;

/**
 * Finds each column's data type from the values seen: the narrowest of int, long, decimal, bool,
 * date, time and datetime that fits every value, else string.
 */
class ColumnTypeScanner {

	private final TypeDetectionSettings settings;
	private final HashMap<String, String> types = new HashMap<String, String>();

	ColumnTypeScanner(TypeDetectionSettings settings) {
		this.settings = settings;
	}

	void scan(String column, String value) {
		// Null and empty values leave the column's type unchanged, so a column holding only blanks
		// stays unknown and getType gives string.
		if (value == null || value.isEmpty())
			return;
		String type = detect(value.trim());
		String known = types.get(column);
		types.put(column, known == null ? type : widen(known, type));
	}

	boolean hasType(String column) {
		return types.containsKey(column);
	}

	void setType(String column, String type) {
		types.put(column, type);
	}

	/** The detected type; string when no value was seen. */
	String getType(String column) {
		String type = types.get(column);
		return type == null ? "string" : type;
	}

	private String detect(String v) {
		if (settings.detectBooleans && (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")))
			return "bool";
		// Digits beyond int need detectLongs. Beyond long, parseLong throws and the value falls on
		// to the decimal test, so "3000000000" is long and a twenty-digit integer is decimal when
		// detectDecimals is on.
		if (v.matches("[-+]?\\d+")) {
			try {
				long l = Long.parseLong(v);
				if (settings.detectIntegers && l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE)
					return "int";
				if (settings.detectLongs)
					return "long";
			} catch (NumberFormatException e) {
				// beyond long
			}
		}
		if (settings.detectDecimals && v.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) {
			new BigDecimal(v);
			return "decimal";
		}
		if (settings.detectDates && parses(() -> LocalDate.parse(v)))
			return "date";
		// A space is turned into 'T' so the ISO date-time parser also accepts a space separator.
		if (settings.detectDates && parses(() -> LocalDateTime.parse(v.replace(' ', 'T'))))
			return "datetime";
		if (settings.detectTimes && parses(() -> LocalTime.parse(v)))
			return "time";
		return "string";
	}

	private static boolean parses(Runnable parse) {
		try {
			parse.run();
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * Int with long gives long, any number with decimal gives decimal, and date with datetime
	 * gives datetime. Every other mismatch gives string, which then stays string.
	 */
	private static String widen(String a, String b) {
		if (a.equals(b))
			return a;
		if (isNumber(a) && isNumber(b))
			return a.equals("decimal") || b.equals("decimal") ? "decimal" : "long";
		if ((a.equals("date") && b.equals("datetime")) || (a.equals("datetime") && b.equals("date")))
			return "datetime";
		return "string";
	}

	private static boolean isNumber(String type) {
		return type.equals("int") || type.equals("long") || type.equals("decimal");
	}
}

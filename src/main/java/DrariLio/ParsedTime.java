package DrariLio;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.WeekFields;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A date and time without a zone, as the SQL functions and the date literals use it. It changes in
 * place (addDays, ...). Its kind says what it stands for: 0 a timestamp, 1 a date, 2 a time.
 * Fields out of range roll over into the next field (month 13 is January of the next year).
 */
class ParsedTime implements Comparable<ParsedTime> {

	static final int KIND_TIMESTAMP = 0;
	static final int KIND_DATE = 1;
	static final int KIND_TIME = 2;

	private static final Pattern YEAR_FIRST = Pattern.compile(
			"(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})" + "(?:(?:[ T]+)" + "(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2})(?:[.,](\\d{1,9}))?)?\\s*(AM|PM)?)?"
					+ "\\s*(?:Z|[+-]\\d{2}(?::?\\d{2})?)?",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern MONTH_FIRST = Pattern.compile(
			"(\\d{1,2})/(\\d{1,2})/(\\d{4})" + "(?:(?:\\s+)" + "(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2})(?:[.,](\\d{1,9}))?)?\\s*(AM|PM)?)?",
			Pattern.CASE_INSENSITIVE);
	private static final WeekFields SUNDAY_WEEKS = WeekFields.of(DayOfWeek.SUNDAY, 7);

	private LocalDateTime value;
	private int kind;

	/** Now, in the local time zone. */
	ParsedTime() {
		this(LocalDateTime.now(), KIND_TIMESTAMP);
	}

	ParsedTime(int year, int month, int day) {
		this(year, month, day, 0, 0, 0, 0);
	}

	ParsedTime(int year, int month, int day, int hour, int minute, int second) {
		this(year, month, day, hour, minute, second, 0);
	}

	ParsedTime(int year, int month, int day, int hour, int minute, int second, int nanos) {
		this(LocalDateTime.of(year, 1, 1, 0, 0).plusMonths(month - 1L).plusDays(day - 1L).plusHours(hour).plusMinutes(minute)
				.plusSeconds(second).plusNanos(nanos), KIND_TIMESTAMP);
	}

	/** The time in the local time zone; java.sql.Date gives a date, java.sql.Time a time. Null gives 1970-01-01. */
	ParsedTime(Date date) {
		this(LocalDateTime.ofInstant(Instant.ofEpochMilli(date == null ? 0 : date.getTime()), ZoneId.systemDefault()),
				date instanceof java.sql.Date ? KIND_DATE : date instanceof java.sql.Time ? KIND_TIME : KIND_TIMESTAMP);
		if (date instanceof java.sql.Timestamp)
			value = value.withNano(((java.sql.Timestamp) date).getNanos());
	}

	ParsedTime(LocalDateTime value, int kind) {
		this.value = value;
		this.kind = kind;
	}

	static ParsedTime now() {
		return new ParsedTime();
	}

	/**
	 * Reads yyyy-MM-dd or MM/dd/yyyy, optionally followed by a time H:mm[:ss[.fraction]] with AM/PM
	 * ('T' or spaces between), and an offset (Z, +hh:mm), which is not applied. A date alone gives kind 1.
	 */
	static ParsedTime parse(String text) throws JsonException {
		String s = text == null ? "" : text.trim();
		Matcher m = YEAR_FIRST.matcher(s);
		int year, month, day;
		if (m.matches()) {
			year = Integer.parseInt(m.group(1));
			month = Integer.parseInt(m.group(2));
			day = Integer.parseInt(m.group(3));
		} else {
			m = MONTH_FIRST.matcher(s);
			if (!m.matches())
				throw new JsonException("ParsedTime", "The value '" + text + "' is not a valid datetime.");
			month = Integer.parseInt(m.group(1));
			day = Integer.parseInt(m.group(2));
			year = Integer.parseInt(m.group(3));
		}
		if (month < 1 || month > 12 || day < 1 || day > 31)
			throw new JsonException("ParsedTime", "The value '" + text + "' is not a valid datetime.");
		if (m.group(4) == null) {
			ParsedTime date = new ParsedTime(year, month, day);
			date.kind = KIND_DATE;
			return date;
		}
		int hour = Integer.parseInt(m.group(4));
		if (m.group(8) != null) {
			if (hour < 1 || hour > 12)
				throw new JsonException("ParsedTime", "The value '" + text + "' is not a valid datetime.");
			hour = hour % 12 + (m.group(8).equalsIgnoreCase("PM") ? 12 : 0);
		}
		int minute = Integer.parseInt(m.group(5));
		int second = m.group(6) == null ? 0 : Integer.parseInt(m.group(6));
		int nanos = m.group(7) == null ? 0 : Integer.parseInt((m.group(7) + "00000000").substring(0, 9));
		if (hour > 23 || minute > 59 || second > 59)
			throw new JsonException("ParsedTime", "The value '" + text + "' is not a valid datetime.");
		return new ParsedTime(year, month, day, hour, minute, second, nanos);
	}

	/**
	 * Reads the text with the first of the ';'-separated patterns (as format() writes them) that fits it
	 * whole, else as parse(text) does.
	 */
	static ParsedTime parse(String text, String patterns) throws JsonException {
		for (String pattern : StringUtils.split(patterns, true, ';')) {
			if (pattern.isEmpty())
				continue;
			try {
				TemporalAccessor parsed = DateTimeFormatter.ofPattern(toJavaPattern(pattern), Locale.US).parse(text.trim());
				if (!parsed.isSupported(ChronoField.HOUR_OF_DAY))
					return new ParsedTime(LocalDate.from(parsed).atStartOfDay(), KIND_DATE);
				return new ParsedTime(LocalDateTime.from(parsed), KIND_TIMESTAMP);
			} catch (RuntimeException e) {
				// the next pattern
			}
		}
		return parse(text);
	}

	void addYears(int n) {
		value = value.plusYears(n);
	}

	void addMonths(int n) {
		value = value.plusMonths(n);
	}

	void addDays(int n) {
		value = value.plusDays(n);
	}

	void addHours(int n) {
		value = value.plusHours(n);
	}

	void addMinutes(int n) {
		value = value.plusMinutes(n);
	}

	void addSeconds(int n) {
		value = value.plusSeconds(n);
	}

	void addMilliseconds(int n) {
		value = value.plusNanos(n * 1000000L);
	}

	void setKind(int kind) {
		this.kind = kind;
	}

	int getKind() {
		return kind;
	}

	int getYear() {
		return value.getYear();
	}

	int getMonth() {
		return value.getMonthValue();
	}

	int getDay() {
		return value.getDayOfMonth();
	}

	int getHour() {
		return value.getHour();
	}

	int getMinute() {
		return value.getMinute();
	}

	int getSecond() {
		return value.getSecond();
	}

	/** The milliseconds of the second. */
	int getMillis() {
		return value.getNano() / 1000000;
	}

	int getNanos() {
		return value.getNano();
	}

	int getDayOfYear() {
		return value.getDayOfYear();
	}

	/** 0 for Sunday to 6 for Saturday. */
	int getDayOfWeek() {
		return value.getDayOfWeek().getValue() % 7;
	}

	/** The week (1..53) of weeks starting on Sunday; days before the year's first Sunday are in the last week of the year before. */
	int getWeek() {
		return value.get(SUNDAY_WEEKS.weekOfWeekBasedYear());
	}

	/** This time read as GMT, in the local time zone. */
	ParsedTime gmtToLocal() {
		return new ParsedTime(value.atZone(ZoneOffset.UTC).withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime(), kind);
	}

	ParsedTime copy() {
		return new ParsedTime(value, kind);
	}

	/** The value for JDBC: java.sql.Date for a date, java.sql.Time for a time, else java.sql.Timestamp. */
	Date toSqlValue() {
		if (kind == KIND_DATE)
			return java.sql.Date.valueOf(value.toLocalDate());
		if (kind == KIND_TIME)
			return java.sql.Time.valueOf(value.toLocalTime());
		return java.sql.Timestamp.valueOf(value);
	}

	/**
	 * Formats with a pattern of yyyy, yy, M..MMMM, d, dd, ddd (Mon), dddd (Monday), H, HH, h, hh, m, mm,
	 * s, ss, f.. (fraction), tt or a (AM/PM), z, zz, zzz (the local offset, +hh:mm); text in quotes and other
	 * characters are copied. An empty pattern gives toString().
	 */
	String format(String pattern) {
		if (StringUtils.isEmpty(pattern))
			return toString();
		return value.atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern(toJavaPattern(pattern), Locale.US));
	}

	/** Formats the time in GMT: a local time (local true) is moved from the local time zone to GMT first. */
	String formatGmt(String pattern, boolean local) {
		ZonedDateTime gmt = local ? value.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC) : value.atZone(ZoneOffset.UTC);
		if (StringUtils.isEmpty(pattern))
			return new ParsedTime(gmt.toLocalDateTime(), kind).toString();
		return gmt.format(DateTimeFormatter.ofPattern(toJavaPattern(pattern), Locale.US));
	}

	/** The java.time pattern of a pattern as format() reads it. */
	static String toJavaPattern(String pattern) {
		StringBuilder java = new StringBuilder();
		for (int i = 0; i < pattern.length();) {
			char c = pattern.charAt(i);
			int run = 1;
			while (i + run < pattern.length() && pattern.charAt(i + run) == c)
				run++;
			if (c == '\'') {
				int end = pattern.indexOf('\'', i + 1);
				end = end < 0 ? pattern.length() : end + 1;
				java.append(pattern, i, end);
				i = end;
				continue;
			}
			if (c == 'd' && run >= 3)
				java.append(run == 3 ? "EEE" : "EEEE");
			else if (c == 'f' || c == 'F')
				java.append("S".repeat(run));
			else if (c == 't' || c == 'a')
				java.append('a');
			else if (c == 'z')
				java.append(run >= 3 ? "xxx" : "x");
			else if ("yMdHhmsSEDKk".indexOf(c) >= 0)
				java.append(String.valueOf(c).repeat(run));
			else if (Character.isLetter(c) || "[]{}#".indexOf(c) >= 0)
				java.append('\'').append(String.valueOf(c).repeat(run)).append('\'');
			else
				java.append(String.valueOf(c).repeat(run));
			i += run;
		}
		return java.toString();
	}

	/** yyyy-MM-dd for a date, HH:mm:ss for a time, else yyyy-MM-dd HH:mm:ss; a fraction of a second follows when not 0. */
	@Override
	public String toString() {
		String text = kind == KIND_DATE ? format("yyyy-MM-dd") : kind == KIND_TIME ? format("HH:mm:ss") : format("yyyy-MM-dd HH:mm:ss");
		if (kind != KIND_DATE && value.getNano() != 0)
			text += "." + String.format("%09d", value.getNano()).replaceAll("0+$", "");
		return text;
	}

	/** Two times (of any day: a column's are on 1970-01-01, a literal's on 1900-01-01) compare as times of day. */
	@Override
	public int compareTo(ParsedTime other) {
		if (kind == KIND_TIME && other.kind == KIND_TIME)
			return value.toLocalTime().compareTo(other.value.toLocalTime());
		return value.compareTo(other.value);
	}
}

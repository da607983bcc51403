package DrariLio;

import java.sql.Types;

public class DateFormatFunction extends AbstractFunction {
	public DateFormatFunction() {
		super("DATE_FORMAT", Types.VARCHAR, 2, 2);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception {
		this.checkParameters(args);
		if (isNull(args[0])) {
			return null;
		}

		// Get date format
		String format = converter.toStringValue(args[1], null);
		if (StringUtils.isEmpty(format)) {
			return null;
		}

		// Get the parsed time
		Object data = args[0];
		ParsedTime time = null;
		if (data instanceof String) {
			try {
				time = ParsedTime.parse((String) data);
			} catch (Exception e) {
			}
		} else if (data instanceof ParsedTime) {
			time = (ParsedTime) data;
		}
		if (time == null) {
			return null;
		}

		// Build the datetime string based on the format
		StringBuilder sb = new StringBuilder();
		boolean percent = false;
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			if (c == '%' && !percent) {
				percent = true;
				continue;
			} else if (percent) {
				switch (c) {
				case 'a':
					// Abbreviated weekday name (Sun..Sat)
					sb.append(time.format("ddd"));
					break;
				case 'b':
					// Abbreviated month name (Jan..Dec)
					sb.append(time.format("MMM"));
					break;
				case 'c':
					// Month, numeric (0..12)
					sb.append(time.getMonth());
					break;
				case 'D':
					// Day of the month with English suffix (0th, 1st, 2nd, 3rd, ...)
					throw ErrorFactory.create("Function", ErrorFactory.format("The format '{0}' in DATE_FORMAT function is not yet supported.", new Object[] { "%D" }), new Object[0]);
				case 'd':
					// Day of the month, numeric (00..31)
					sb.append(time.format("dd"));
					break;
				case 'e':
					// Day of the month, numeric (0..31)
					sb.append(time.getDay());
					break;
				case 'f':
					// Microseconds (000000..999999)
					sb.append(String.format("%06d", time.getNanos() / 1000));
					break;
				case 'H':
					// Hour (00..23)
					sb.append(time.format("HH"));
					break;
				case 'h':
				case 'I':
					// Hour (01..12)
					sb.append(time.format("hh"));
					break;
				case 'i':
					// Minutes, numeric (00..59)
					sb.append(time.format("mm"));
					break;
				case 'j':
					// Day of year (001..366)
					sb.append(String.format("%03d", time.getDayOfYear()));
					break;
				case 'k':
					// Hour (0..23)
					sb.append(time.getHour());
					break;
				case 'l':
					// Hour (1..12)
					sb.append(time.format("h"));
					break;
				case 'M':
					// Month name (January..December)
					throw ErrorFactory.create("Function", ErrorFactory.format("The format '{0}' in DATE_FORMAT function is not yet supported.", new Object[] { "%M" }), new Object[0]);
				case 'm':
					// Month, numeric (00..12)
					sb.append(time.format("MM"));
					break;
				case 'p':
					// AM or PM
					if (time.getHour() >= 12) {
						sb.append("PM");
					} else {
						sb.append("AM");
					}
					break;
				case 'r':
					// Time, 12-hour (hh:mm:ss followed by AM or PM)
					sb.append(time.format("hh:mm:ss a"));
					break;
				case 'S':
				case 's':
					// Seconds (00..59)
					sb.append(time.format("ss"));
					break;
				case 'T':
					// Time, 24-hour (hh:mm:ss)
					sb.append(time.format("HH:mm:ss"));
					break;
				case 'U':
					// Week (00..53), where Sunday is the first day of the week
					sb.append(String.format("%02d", WeekCalculator.weekOfYear(time.getYear(), time.getMonth(), time.getDay(), WeekCalculator.FLAG_FIRST_WEEKDAY, null)));
					break;
				case 'u':
					// Week (00..53), where Monday is the first day of the week
					throw ErrorFactory.create("Function", ErrorFactory.format("The format '{0}' in DATE_FORMAT function is not yet supported.", new Object[] { "%u" }), new Object[0]);
				case 'V':
					// Week (01..53), where Sunday is the first day of the week; used with %X
					sb.append(String.format("%02d", time.getWeek()));
					break;
				case 'v':
					// Week (01..53), where Monday is the first day of the week; used with %x
					throw ErrorFactory.create("Function", ErrorFactory.format("The format '{0}' in DATE_FORMAT function is not yet supported.", new Object[] { "%v" }), new Object[0]);
				case 'W':
					// Weekday name (Sunday..Saturday)
					sb.append(time.format("dddd"));
					break;
				case 'w':
					// Day of the week (0=Sunday..6=Saturday)
					sb.append(time.getDayOfWeek());
					break;
				case 'X':
					// Year for the week where Sunday is the first day of the week, numeric, four digits; used with %V
					int[] yearHolder = new int[1];
					WeekCalculator.weekOfYear(time.getYear(), time.getMonth(), time.getDay(), WeekCalculator.FLAG_NO_WEEK_ZERO | WeekCalculator.FLAG_FIRST_WEEKDAY,
							yearHolder);
					sb.append(String.format("%04d", yearHolder[0]));
					break;
				case 'x':
					// Year for the week, where Monday is the first day of the week, numeric, four digits; used with %v
					throw ErrorFactory.create("Function", ErrorFactory.format("The format '{0}' in DATE_FORMAT function is not yet supported.", new Object[] { "%x" }), new Object[0]);
				case 'Y':
					// Year, numeric, four digits
					sb.append(time.format("yyyy"));
					break;
				case 'y':
					// Year, numeric (two digits)
					sb.append(time.format("yy"));
					break;
				case '%':
					// A literal % character
					sb.append("%");
					break;
				default:
					// Not a format specifier, copy it as is
					sb.append(c);
				}
				percent = false;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Calculate week and year given a date. This is basically used by {@link DateFormatFunction} to
	 * support many week related formatters.
	 */
	public static class WeekCalculator {
		public static final int FLAG_MONDAY_FIRST = 1;
		public static final int FLAG_NO_WEEK_ZERO = 2;
		public static final int FLAG_FIRST_WEEKDAY = 4;

		private WeekCalculator() {
		}

		/**
		 * Calculates the week of the year from the given date.
		 *
		 * @param year
		 *            The year.
		 * @param month
		 *            The month.
		 * @param day
		 *            The day.
		 * @param flags
		 *            Definition flags. Set {@link WeekCalculator#FLAG_MONDAY_FIRST} if the week starts
		 *            on Monday instead of Sunday. Set {@link WeekCalculator#FLAG_NO_WEEK_ZERO} if days
		 *            before the first week count in the last week of the previous year instead of week 0.
		 *            Set {@link WeekCalculator#FLAG_FIRST_WEEKDAY} if the first week starts on the first
		 *            week day of the year instead of needing at least 4 days.
		 * @param yearHolder
		 *            nullable holder for the year of the week.
		 * @return The week of the year.
		 */
		public static int weekOfYear(int year, int month, int day, int flags, int[] yearHolder) {
			boolean mondayFirst = (flags & FLAG_MONDAY_FIRST) != 0;
			boolean noWeekZero = (flags & FLAG_NO_WEEK_ZERO) != 0;
			boolean firstWeekday = (flags & FLAG_FIRST_WEEKDAY) != 0;

			long currentDayNumber = dayNumber(year, month, day);

			long dayNumber1stJan = dayNumber(year, 1, 1);
			int dayOfWeek = weekdayOffset(dayNumber1stJan, !mondayFirst);

			long res;
			/*
			 * The date lies in the same week as January 1st.
			 */
			if (month == 1 && day <= 7 - dayOfWeek) {
				if (!noWeekZero && (firstWeekday && dayOfWeek != 0 || !firstWeekday && dayOfWeek >= 4)) {
					if (yearHolder != null) {
						yearHolder[0] = year;
					}
					return 0; // Return week 0.
				}

				// Count the week as part of the previous year
				noWeekZero = true;
				year--;
				dayNumber1stJan -= daysInYear(year);
				dayOfWeek = (int) ((371L + dayOfWeek - daysInYear(year)) % 7);
			}

			if (firstWeekday && dayOfWeek != 0 || !firstWeekday && dayOfWeek >= 4) {
				/*
				 * The week containing January 1st is not the first week, so count from the start of the
				 * following week.
				 */
				res = currentDayNumber - (dayNumber1stJan + (7 - dayOfWeek));
			} else {
				/*
				 * The week containing January 1st is the first week, so count from its start.
				 */
				res = currentDayNumber - (dayNumber1stJan - dayOfWeek);
			}

			/*
			 * A date at the end of the year may already belong to week 1 of the next year.
			 */
			if (noWeekZero && res >= 364) {
				int dayOfWeekNewYear = (dayOfWeek + daysInYear(year));
				dayOfWeekNewYear %= 7;

				if ((!firstWeekday && dayOfWeekNewYear < 4) || (firstWeekday && dayOfWeekNewYear == 0)) {
					// Considering it started in new year.
					if (yearHolder != null) {
						yearHolder[0] = year + 1;
					}
					return 1;
				}
			}
			if (yearHolder != null) {
				yearHolder[0] = year;
			}
			return (int) (res / 7 + 1);
		}

		/**
		 * Returns the number of days in the year: 366 for a leap year, else 365. A leap year can be
		 * divided by 4, and a century year is a leap year only when it can be divided by 400.
		 */
		private static int daysInYear(int year) {
			if (year == 0) {
				return 365;
			}
			return (year & 3) == 0 && (year % 100 != 0 || (year % 400 == 0 && year != 0)) ? 366 : 365;
		}

		private static long dayNumber(int year, int month, int day) {
			long dayNumber;

			if (year == 0 && month == 0) {
				return 0;
			}

			dayNumber = 365L * year + 31 * (month - 1) + day;

			int temp_y = year;

			if (month <= 2) {
				temp_y--;
			} else {
				dayNumber -= (month * 4 + 23) / 10;
			}

			/*
			 * Add the leap days: one every 4 years, minus the century years that are not leap years.
			 */
			int megaDays = (temp_y / 100 + 1) * 3 / 4;
			int quarterDays = temp_y / 4;
			dayNumber += quarterDays;
			dayNumber -= megaDays;
			return dayNumber;
		}

		private static int weekdayOffset(long daysNumber, boolean sundayFirstDayOfWeek) {
			return (int) ((daysNumber + 5L + (sundayFirstDayOfWeek ? 1L : 0L)) % 7L);
		}
	}
}

package DrariLio;

import java.sql.Time;

/**
 * A time of day (with a count of days), without a zone. Fields out of range roll over when it is turned
 * into a java.sql.Time.
 */
class PlainTime extends TimeValue {

	protected int days;
	protected int hour;
	protected int minute;
	protected int second;
	protected int nano;

	PlainTime(int days, int hour, int minute, int second, int nano) {
		this.days = days;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.nano = nano;
	}

	/** The time of day of a count of milliseconds (local time since 1970). */
	PlainTime(long millis) {
		this(0, 0, 0, 0, 0);
		long ms = Math.floorMod(millis, 86400000L);
		hour = (int) (ms / 3600000);
		minute = (int) (ms / 60000 % 60);
		second = (int) (ms / 1000 % 60);
		nano = (int) (ms % 1000) * 1000000;
	}

	@Override
	public int getHour() {
		return hour;
	}

	@Override
	public int getMinute() {
		return minute;
	}

	@Override
	public int getSecond() {
		return second;
	}

	@Override
	public int getNano() {
		return nano;
	}

	@Override
	public int getDay() {
		return days;
	}

	@Override
	public long getTotalSeconds() {
		return days * 86400L + hour * 3600L + minute * 60L + second;
	}

	@Override
	public void setHour(int h) {
		hour = h;
	}

	@Override
	public void setMinute(int m) {
		minute = m;
	}

	@Override
	public void setSecond(int s) {
		second = s;
	}

	@Override
	public void setNano(int ns) {
		nano = ns;
	}

	@Override
	public TimeValue copy() {
		return new PlainTime(days, hour, minute, second, nano);
	}

	@Override
	public Time toSqlTime() {
		return new Time(new ParsedTime(1970, 1, 1, hour, minute, second, nano).toSqlValue().getTime());
	}

	/** HH:mm:ss with the fraction of a second, or the pattern as ParsedTime.format reads it. */
	@Override
	public String formatWith(FormatOptions opts) {
		if (opts == null || StringUtils.isEmpty(opts.pattern)) {
			StringBuilder sb = new StringBuilder(String.format("%02d:%02d:%02d", hour, minute, second));
			appendFraction(sb, nano);
			return sb.toString();
		}
		return new ParsedTime(1900, 1, 1, hour, minute, second, nano).format(opts.pattern);
	}

	/** Compares the time of day with that of p. */
	@Override
	public int compareToParsed(ParsedTime p) {
		long mine = ((hour * 60L + minute) * 60 + second) * 1000000000L + nano;
		long theirs = ((p.getHour() * 60L + p.getMinute()) * 60 + p.getSecond()) * 1000000000L + p.getNanos();
		return Long.compare(mine, theirs);
	}
}

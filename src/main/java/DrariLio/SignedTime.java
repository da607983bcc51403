/*
 * Adds a sign to PlainTime, negating its total seconds and prefixing its default text.
 */
package DrariLio;

/**
 * A span of time: a sign, days and a time of day ([-][d.]HH:mm:ss).
 */
class SignedTime extends PlainTime {

	private final boolean negative;

	SignedTime(boolean negative, int days, int hour, int minute, int second, int nano) {
		super(days, hour, minute, second, nano);
		this.negative = negative;
	}

	@Override
	public long getTotalSeconds() {
		return negative ? -super.getTotalSeconds() : super.getTotalSeconds();
	}

	@Override
	public TimeValue copy() {
		return new SignedTime(negative, days, hour, minute, second, nano);
	}

	@Override
	public String formatWith(FormatOptions opts) {
		String text = super.formatWith(opts);
		// With a custom pattern, the base text is returned as is, without sign or days. Otherwise,
		// a negative span of one day whose base text is 02:03:04 reads -1.02:03:04.
		if (opts != null && !StringUtils.isEmpty(opts.pattern))
			return text;
		return (negative ? "-" : "") + (days != 0 ? days + "." : "") + text;
	}
}

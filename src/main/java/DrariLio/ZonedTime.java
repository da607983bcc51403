package DrariLio;

/**
 * A time of day with a zone offset (hhmm, e.g. -530 for -05:30).
 */
class ZonedTime extends PlainTime {

	private final short zoneHhmm;

	ZonedTime(int hour, int minute, int second, int nano, short zoneHhmm) {
		super(0, hour, minute, second, nano);
		this.zoneHhmm = zoneHhmm;
	}

	@Override
	public TimeValue copy() {
		return new ZonedTime(hour, minute, second, nano, zoneHhmm);
	}

	/** As PlainTime, followed by the offset (+hh:mm) when there is no pattern. */
	@Override
	public String formatWith(FormatOptions opts) {
		String text = super.formatWith(opts);
		if (opts != null && !StringUtils.isEmpty(opts.pattern))
			return text;
		int zone = Math.abs(zoneHhmm);
		return text + (zoneHhmm < 0 ? "-" : "+") + String.format("%02d:%02d", zone / 100, zone % 100);
	}
}

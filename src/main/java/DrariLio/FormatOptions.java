package DrariLio;

/**
 * How the date and time values of a column are read (patterns, ';'-separated, as ParsedTime.format
 * reads them) and given back (gmt: the stored values are GMT and are given in local time).
 */
class FormatOptions {

	private String patterns;
	private boolean gmt;

	FormatOptions(String patterns, boolean gmt) {
		this.patterns = patterns;
		this.gmt = gmt;
	}

	FormatOptions copy() {
		return new FormatOptions(patterns, gmt);
	}

	String getPatterns() {
		return patterns;
	}

	void setPatterns(String patterns) {
		this.patterns = patterns;
	}

	boolean isGmt() {
		return gmt;
	}

	void setGmt(boolean gmt) {
		this.gmt = gmt;
	}
}

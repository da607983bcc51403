package DrariLio;

/**
 * Which data types a row scan may detect; a column whose values fit none of them is a string.
 */
class TypeDetectionSettings {

	public boolean detectIntegers;
	public boolean detectLongs;
	public boolean detectDecimals;
	public boolean detectDates;
	public boolean detectTimes;
	public boolean detectBooleans;

	void clear() {
		detectIntegers = detectLongs = detectDecimals = detectDates = detectTimes = detectBooleans = false;
	}
}

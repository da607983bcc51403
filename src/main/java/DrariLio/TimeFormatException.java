package DrariLio;

/**
 * A time value that can't be read.
 */
@SuppressWarnings("serial")
class TimeFormatException extends JsonException {

	TimeFormatException(String message) {
		super("TimeValue", message);
	}
}

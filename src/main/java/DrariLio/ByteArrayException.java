package DrariLio;

/**
 * A failure of ByteArrayBuilder (unchecked).
 */
@SuppressWarnings("serial")
class ByteArrayException extends RuntimeException {
	ByteArrayException(String message) {
		super(message);
	}
}

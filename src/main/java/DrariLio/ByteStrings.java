package DrariLio;

/**
 * Byte array helpers.
 */
final class ByteStrings {

	private ByteStrings() {
	}

	/** A copy of the bytes, or null for null. */
	static byte[] copy(byte[] b) {
		return b == null ? null : b.clone();
	}
}

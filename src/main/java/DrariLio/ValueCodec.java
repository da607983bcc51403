package DrariLio;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encoded setting values: "base64:" followed by the Base64 of the value's UTF-8 bytes.
 */
final class ValueCodec {
	static final String PREFIX = "base64:";

	private ValueCodec() {
	}

	static boolean isEncoded(String value) {
		return value != null && value.startsWith(PREFIX);
	}

	/** The encoded form of value; a value already encoded is returned as it is. */
	static String encode(String value) {
		if (isEncoded(value)) {
			return value;
		}
		return PREFIX + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}

	static String decode(String value) {
		if (!isEncoded(value)) {
			return value;
		}
		return new String(Base64.getDecoder().decode(value.substring(PREFIX.length())), StandardCharsets.UTF_8);
	}
}

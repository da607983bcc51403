package DrariLio;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Conversions between strings, numbers and bytes. Text without a named encoding is one byte per
 * character (ISO-8859-1); a null encoding name means UTF-8.
 */
final class ByteStrings {

	private ByteStrings() {
	}

	static byte[] toBytes(String s) {
		return StringUtils.toBytes(s);
	}

	/** The decimal digits of v. */
	static byte[] toBytes(int v) {
		return toBytes(Integer.toString(v));
	}

	/** The digits of v in the given radix. */
	static byte[] toBytes(int v, int radix) {
		return toBytes(Integer.toString(v, radix));
	}

	/** The low count bytes of v, big-endian. */
	static byte[] toBytes(long v, int count) {
		byte[] b = new byte[count];
		for (int i = count - 1; i >= 0; i--, v >>>= 8) {
			b[i] = (byte) v;
		}
		return b;
	}

	static byte[] copy(byte[] b) {
		return StringUtils.copyBytes(b);
	}

	static byte[] copy(byte[] b, int off, int len) {
		return Arrays.copyOfRange(b, off, off + len);
	}

	static byte[] getBytes(String s, String encoding) {
		return s.getBytes(charset(encoding));
	}

	static String asString(byte[] b, int off, int len) {
		return StringUtils.readString(b, off, len);
	}

	static String decode(byte[] b, int off, int len, String encoding) {
		return new String(b, off, len, charset(encoding));
	}

	private static Charset charset(String encoding) {
		return encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
	}
}

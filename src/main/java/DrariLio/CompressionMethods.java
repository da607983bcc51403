package DrariLio;

import java.util.Map;

/**
 * Names of 7z coder method ids.
 */
final class CompressionMethods {
	private static final Map<Long, String> NAMES = Map.ofEntries(
			Map.entry(0x00L, "Copy"), Map.entry(0x03L, "Delta"), Map.entry(0x21L, "LZMA2"),
			Map.entry(0x030101L, "LZMA"), Map.entry(0x030401L, "PPMD"), Map.entry(0x03030103L, "BCJ"),
			Map.entry(0x0303011BL, "BCJ2"), Map.entry(0x03030205L, "PPC"), Map.entry(0x03030401L, "IA64"),
			Map.entry(0x03030501L, "ARM"), Map.entry(0x03030701L, "ARMT"), Map.entry(0x03030805L, "SPARC"),
			Map.entry(0x040108L, "Deflate"), Map.entry(0x040109L, "Deflate64"), Map.entry(0x040202L, "BZip2"),
			Map.entry(0x06F10701L, "AES256SHA256"));

	private CompressionMethods() {
	}

	/** The method's name (LZMA for 0x030101), or its id in hex when unknown. */
	static String getMethodName(long id) {
		String name = NAMES.get(id);
		return name != null ? name : "0x" + Long.toHexString(id);
	}
}

package DrariLio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The general-purpose static helpers for text, bytes and paths. */
final class StringUtils {

	private StringUtils() {
	}

	// --- emptiness and defaults

	static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	static boolean isBlank(String s) {
		return s == null || s.isBlank();
	}

	static String defaultIfEmpty(String s, String defaultValue) {
		return isEmpty(s) ? defaultValue : s;
	}

	// --- comparison

	static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	static boolean safeEquals(String a, String b) {
		return Objects.equals(a, b);
	}

	static boolean startsWith(String s, String prefix) {
		return startsWith(s, prefix, false);
	}

	static boolean startsWith(String s, String prefix, boolean ignoreCase) {
		return s != null && prefix != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	static boolean endsWith(String s, String suffix, boolean ignoreCase) {
		return s != null && suffix != null
				&& s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
	}

	static boolean contains(String s, String part, boolean ignoreCase) {
		if (s == null || part == null)
			return false;
		return ignoreCase ? s.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT)) : s.contains(part);
	}

	/** Whether the array holds the value (exact match); false for a null array. */
	static boolean contains(String[] values, String value) {
		return values != null && Arrays.asList(values).contains(value);
	}

	// --- numbers and booleans

	/** The number, or the default when s is null or empty; other text that is no number is an error. */
	static int toInt(String s, int defaultValue) throws JsonException {
		if (isEmpty(s))
			return defaultValue;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new JsonException("StringUtils", "'" + s + "' is not a valid integer.", e);
		}
	}

	static long toLong(String s, long defaultValue) throws JsonException {
		if (isEmpty(s))
			return defaultValue;
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			throw new JsonException("StringUtils", "'" + s + "' is not a valid long integer.", e);
		}
	}

	/** true/false in any case; the default when value is null or empty; other text is an error. */
	static boolean toBoolean(Object value, boolean defaultValue) throws JsonException {
		String s = value == null ? "" : value.toString().trim();
		if (s.isEmpty())
			return defaultValue;
		if (s.equalsIgnoreCase("true"))
			return true;
		if (s.equalsIgnoreCase("false"))
			return false;
		throw new JsonException("StringUtils", "'" + s + "' is not a valid boolean.");
	}

	static int parseInt(String s) {
		return Integer.parseInt(s.trim());
	}

	static long parseLong(String s) {
		return Long.parseLong(s.trim());
	}

	static long parseHex(String s) {
		return Long.parseLong(s.trim(), 16);
	}

	static String valueOf(int i) {
		return String.valueOf(i);
	}

	// --- editing and formatting

	static String replace(String s, String target, String replacement) {
		return s == null ? null : s.replace(target, replacement);
	}

	/** Trimmed and lower-cased; null stays null. */
	static String normalize(String s) {
		return s == null ? null : s.trim().toLowerCase(Locale.ROOT);
	}

	/** Removes one pair of matching single or double quotes around s. */
	static String unquote(String s) {
		if (s != null && s.length() >= 2) {
			char c = s.charAt(0);
			if ((c == '\'' || c == '"') && s.charAt(s.length() - 1) == c)
				return s.substring(1, s.length() - 1);
		}
		return s;
	}

	/** Decodes backslash escapes: \" \' \\ \/ \b \f \n \r \t \0 and \\uXXXX. */
	static String unescape(String s) {
		if (s == null || s.indexOf('\\') < 0)
			return s;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 == s.length()) {
				sb.append(c);
				continue;
			}
			char n = s.charAt(++i);
			switch (n) {
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case '0': sb.append('\0'); break;
			case 'u':
				if (i + 4 < s.length()) {
					sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
					i += 4;
				} else {
					sb.append(n);
				}
				break;
			default: sb.append(n);
			}
		}
		return sb.toString();
	}

	/** Puts args[i] in place of each "{i}"; quotes in the pattern are kept as they are. */
	static String format(String pattern, String... args) {
		String result = pattern;
		for (int i = 0; i < args.length; i++)
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		return result;
	}

	/** Null-safe substring with the bounds clamped to the text. */
	static String substring(String s, int begin, int end) {
		if (s == null)
			return null;
		end = Math.min(end, s.length());
		begin = Math.max(0, Math.min(begin, end));
		return s.substring(begin, end);
	}

	static String messageOf(Throwable t) {
		return t.getMessage() != null ? t.getMessage() : t.getClass().getName();
	}

	static String getClassName(Object o) {
		return o.getClass().getSimpleName();
	}

	/** An XML element name for a field name: characters not allowed become '_', a bad first one gets a '_' before it. */
	static String toElementName(String name) {
		if (isEmpty(name))
			return "";
		String s = name.replaceAll("[^A-Za-z0-9_.\\-]", "_");
		return Character.isLetter(s.charAt(0)) || s.charAt(0) == '_' ? s : "_" + s;
	}

	/** An upper-case XML tag name for a segment name; the prefix goes before a name that does not start with a letter. */
	static String fixTagName(String name, char prefix) {
		String s = isEmpty(name) ? "" : name.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9_.\\-]", "_");
		return !s.isEmpty() && (Character.isLetter(s.charAt(0)) || s.charAt(0) == '_') ? s : prefix + s;
	}

	/**
	 * Matches value against a template such as "${Server}:${Port}/${Database}" and returns the fields as
	 * "Server=h;Port=p;Database=d"; "" when the value does not fit the template.
	 */
	static String matchTemplate(String value, String template) {
		List<String> names = new ArrayList<>();
		StringBuilder regex = new StringBuilder();
		Matcher m = Pattern.compile("\\$\\{(\\w+)\\}").matcher(template);
		int last = 0;
		while (m.find()) {
			regex.append(Pattern.quote(template.substring(last, m.start()))).append("(.*?)");
			names.add(m.group(1));
			last = m.end();
		}
		regex.append(Pattern.quote(template.substring(last)));
		Matcher v = Pattern.compile(regex.toString()).matcher(value == null ? "" : value);
		if (!v.matches())
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.size(); i++)
			sb.append(i == 0 ? "" : ";").append(names.get(i)).append('=').append(v.group(i + 1));
		return sb.toString();
	}

	/** The REST comparator type for a filter-language comparator prefix (BINARY, BINARYPREFIX, REGEXSTRING, SUBSTRING). */
	static String comparatorType(String prefix) {
		switch (prefix) {
		case "BINARY": return "BinaryComparator";
		case "BINARYPREFIX": return "BinaryPrefixComparator";
		case "REGEXSTRING": return "RegexStringComparator";
		case "SUBSTRING": return "SubstringComparator";
		default: return null;
		}
	}

	// --- splitting and joining

	/** Splits at each separator, keeping empty items; null gives an empty array. */
	static String[] split(String s, String separator) {
		return split(s, separator, false, true);
	}

	static String[] split(String s, boolean trim, String separator) {
		return split(s, separator, trim, true);
	}

	static String[] split(String s, boolean trim, char separator) {
		return split(s, String.valueOf(separator), trim, true);
	}

	/** Splits at each (literal) separator; trims each item if asked, and drops empty items unless keepEmpty. */
	static String[] split(String s, String separator, boolean trim, boolean keepEmpty) {
		if (s == null)
			return new String[0];
		List<String> items = new ArrayList<>();
		for (String item : s.split(Pattern.quote(separator), -1)) {
			if (trim)
				item = item.trim();
			if (keepEmpty || !item.isEmpty())
				items.add(item);
		}
		return items.toArray(new String[0]);
	}

	static String[] trim(String[] items) {
		String[] result = new String[items.length];
		for (int i = 0; i < items.length; i++)
			result[i] = items[i] == null ? null : items[i].trim();
		return result;
	}

	static String join(String separator, String[] items) {
		return String.join(separator, items);
	}

	static <K> Enumeration<K> keys(Map<K, ?> map) {
		return Collections.enumeration(map.keySet());
	}

	// --- bytes and encodings

	/** One byte per character (ISO-8859-1). */
	static byte[] toBytes(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** len bytes at off as text, one character per byte (ISO-8859-1). */
	static String readString(byte[] b, int off, int len) {
		return new String(b, off, len, StandardCharsets.ISO_8859_1);
	}

	static byte[] encodeUtf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static String decodeUtf8(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}

	static byte[] encode(String s, String charset) {
		return s.getBytes(Charset.forName(charset));
	}

	static String decode(byte[] b, String charset) {
		return new String(b, Charset.forName(charset));
	}

	/** Big-endian unsigned integer of len (1 to 4) bytes at off. */
	static int readInt(byte[] b, int off, int len) {
		long v = 0;
		for (int i = 0; i < len; i++)
			v = (v << 8) | (b[off + i] & 0xFF);
		return (int) v;
	}

	static int readInt32(byte[] b, int off) {
		return readInt(b, off, 4);
	}

	static boolean bytesEqual(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	static byte[] copyBytes(byte[] b) {
		return b == null ? null : b.clone();
	}

	static byte[] copyRange(byte[] b, int off, int len) {
		return Arrays.copyOfRange(b, off, off + len);
	}

	static String encodeBase64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	/** Base64 of the UTF-8 bytes of s. */
	static String encodeBase64(String s) {
		return encodeBase64(encodeUtf8(s));
	}

	static byte[] decodeBase64(String s) {
		return Base64.getMimeDecoder().decode(s);
	}

	/** Lower-case hex of the bytes. */
	static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b)
			sb.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
		return sb.toString();
	}

	static String toHex(char c) {
		return Integer.toHexString(c);
	}

	static byte[] hexToBytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** The PEM text (ASCII bytes) of DER data under the label, e.g. "PRIVATE KEY". */
	static byte[] toPem(byte[] der, String label) {
		String body = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(der);
		return ("-----BEGIN " + label + "-----\n" + body + "\n-----END " + label + "-----\n")
				.getBytes(StandardCharsets.US_ASCII);
	}

	/** Percent-encoding of the UTF-8 text, fit for a URL path segment or query value; null gives "". */
	static String urlEncode(String s) {
		return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	// --- system, resources, files and paths

	static long currentTimeSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	static String getSystemProperty(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}

	/** The text of a class-path resource. */
	static String readResource(String path, String charset) throws IOException {
		try (InputStream in = StringUtils.class.getResourceAsStream(path)) {
			if (in == null)
				throw new IOException("Resource not found: " + path);
			return new String(in.readAllBytes(), Charset.forName(charset));
		}
	}

	/** Whether s names a file path rather than a typed location such as "KEYRING:name" (a drive letter is allowed). */
	static boolean isPath(String s) {
		int colon = s.indexOf(':');
		return colon < 0 || colon == 1;
	}

	/** Trimmed, with '/' separators and no trailing separator; null and "" stay as they are. */
	static String normalizePath(String path) {
		if (isEmpty(path))
			return path;
		String p = path.trim().replace('\\', '/');
		while (p.length() > 1 && p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		return p;
	}

	static String joinPath(String dir, String name) {
		if (isEmpty(dir))
			return name;
		if (isEmpty(name))
			return dir;
		return dir.endsWith("/") || dir.endsWith("\\") ? dir + name : dir + "/" + name;
	}

	/** The location as an absolute directory path (a path inside a jar stays as it is); made when create is true. */
	static String toDirectory(String path, boolean create) {
		String p = normalizePath(path);
		if (isEmpty(p) || isJarPath(p))
			return p;
		File dir = new File(p).getAbsoluteFile();
		if (create)
			dir.mkdirs();
		return dir.getPath();
	}

	static String toCanonicalPath(String path) throws IOException {
		return new File(path).getCanonicalPath();
	}

	static boolean directoryExists(String path) {
		return path != null && new File(path).isDirectory();
	}

	/** Whether the file exists; for a path inside a jar ("a.jar!/dir/f" or "a.jar/dir/f"), whether the entry does. */
	static boolean fileExists(String path) {
		if (path == null)
			return false;
		String[] jar = splitJarPath(path);
		if (jar == null)
			return new File(path).isFile();
		try (JarFile jf = new JarFile(jar[0])) {
			JarEntry e = jf.getJarEntry(jar[1]);
			return e != null && !e.isDirectory();
		} catch (IOException e) {
			return false;
		}
	}

	/** The paths of the files in dir whose names match the glob pattern (e.g. "*.dll"); empty when dir is no directory. */
	static String[] listFiles(String dir, String pattern) {
		PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern);
		File[] files = new File(dir).listFiles(f -> f.isFile() && matcher.matches(f.toPath().getFileName()));
		if (files == null)
			return new String[0];
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++)
			paths[i] = files[i].getPath();
		return paths;
	}

	static boolean isJarPath(String path) {
		return splitJarPath(path) != null;
	}

	/** The files directly inside the jar directory named by path, each as "jarfile!/entry". */
	static String[] listJarEntries(String path) throws IOException {
		String[] jar = splitJarPath(path);
		String prefix = jar[1].isEmpty() ? "" : jar[1] + "/";
		List<String> entries = new ArrayList<>();
		try (JarFile jf = new JarFile(jar[0])) {
			for (Enumeration<JarEntry> e = jf.entries(); e.hasMoreElements();) {
				String name = e.nextElement().getName();
				if (name.startsWith(prefix) && name.length() > prefix.length() && name.indexOf('/', prefix.length()) < 0)
					entries.add(jar[0] + "!/" + name);
			}
		}
		return entries.toArray(new String[0]);
	}

	/** A "jar:file:...!/entry" URL for a path inside a jar. */
	static String toJarUrl(String path) {
		String[] jar = splitJarPath(path);
		return "jar:" + new File(jar[0]).toURI() + "!/" + jar[1];
	}

	/** {jar file, entry path inside it} for a path through a ".jar" file, else null. */
	private static String[] splitJarPath(String path) {
		if (path == null)
			return null;
		String lower = path.toLowerCase(Locale.ROOT);
		for (int i = lower.indexOf(".jar"); i >= 0; i = lower.indexOf(".jar", i + 1)) {
			int end = i + 4;
			if (end == path.length() || "!/\\".indexOf(path.charAt(end)) >= 0) {
				String entry = path.substring(end).replace('\\', '/').replaceFirst("^!?/*", "");
				while (entry.endsWith("/"))
					entry = entry.substring(0, entry.length() - 1);
				return new String[] { path.substring(0, end), entry };
			}
		}
		return null;
	}

	/** Copies the values of one row onto another; a name the target has keeps its value unless overwrite. */
	static void copyProperties(RequestParam from, RequestParam to, boolean overwrite) {
		copyAttributes(from, to, overwrite);
	}

	static void copyAttributes(RequestParam from, RequestParam to, boolean overwrite) {
		if (from == to)
			return;
		for (String name : from.names())
			if (overwrite || to.getCount(name) == 0)
				to.set(name, from.get(name));
	}
}

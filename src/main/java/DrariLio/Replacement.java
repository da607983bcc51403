package DrariLio;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One masking step of SensitiveDataMasker: a literal replacement, or a filter that masks the value
 * of a key in text of a given format.
 */
class Replacement {
	private final Pattern pattern;
	private final String replacement;

	/** Replaces each occurrence of key by value. */
	Replacement(String key, String value) {
		this.pattern = Pattern.compile(Pattern.quote(key));
		this.replacement = Matcher.quoteReplacement(value);
	}

	/** Masks the value that key has in text of the given format. */
	Replacement(DataFormat format, String key) {
		String k = Pattern.quote(key);
		String regex;
		switch (format) {
		case JSON:
			// "key": "value"  or  "key": token
			regex = "(\"" + k + "\"\\s*:\\s*)(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\]\\s]+)";
			break;
		case XML:
			// <key>value</key>  or  key="value"
			regex = "(<" + k + "(?:\\s[^>]*)?>)([^<]*)(?=</" + k + ">)|(\\b" + k + "\\s*=\\s*\")([^\"]*)(?=\")";
			break;
		case KEY_VALUE:
		case CUSTOM_DELIMITER:
			regex = "((?:^|[;\\s])" + k + "\\s*=\\s*)([^;\\r\\n]*)";
			break;
		case PARAMETER:
			regex = "((?:^|[?&])" + k + "=)([^&\\s]*)";
			break;
		default:
			// header line  key: value
			regex = "((?:^|[\\r\\n])\\s*" + k + "\\s*:\\s*)([^\\r\\n]*)";
			break;
		}
		this.pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		this.replacement = null;
	}

	static String keyFor(DataFormat format, String key) {
		return format + ":" + key;
	}

	String apply(String text) {
		if (replacement != null) {
			return pattern.matcher(text).replaceAll(replacement);
		}
		Matcher m = pattern.matcher(text);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String prefix = m.group(1) != null ? m.group(1) : m.group(3);
			String value = m.group(1) != null ? m.group(2) : m.group(4);
			String masked = value.startsWith("\"") ? "\"" + SensitiveDataMasker.MASK + "\"" : SensitiveDataMasker.MASK;
			m.appendReplacement(sb, Matcher.quoteReplacement(prefix + masked));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}

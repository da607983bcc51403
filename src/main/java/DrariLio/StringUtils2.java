package DrariLio;

/**
 * String helpers.
 */
final class StringUtils2 {

    private StringUtils2() {
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Null-safe: false when either is null. */
    static boolean startsWith(String s, String prefix) {
        return s != null && prefix != null && s.startsWith(prefix);
    }

    /** Decodes backslash escapes (\n, \t, \", \\, and with unicode also \\uXXXX). */
    static String unescape(String s, boolean unicode) {
        if (s == null || s.indexOf('\\') < 0) {
            return s;
        }
        return unicode ? JsonReader.unescape(s) : JsonReader.unescape(s.replace("\\u", "\\\\u"));
    }
}

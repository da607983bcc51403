package DrariLio;

/**
 * Text helpers: null-safe tests and XML names.
 */
final class TextUtil {

    private TextUtil() {
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    static boolean safeEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** The name as an XML element name: characters a name cannot hold become '_', and '_' leads a name that cannot start one. */
    static String toElementName(String name) {
        return fixTagName(name, '_');
    }

    /** The name as an XML element name, with the given character put before a name that cannot start one. */
    static String fixTagName(String name, char lead) {
        if (isEmpty(name)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(name.length() + 1);
        char first = name.charAt(0);
        if (!Character.isLetter(first) && first != '_') {
            sb.append(lead);
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':' ? c : '_');
        }
        return sb.toString();
    }
}

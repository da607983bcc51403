package DrariLio;

import java.util.Vector;

/**
 * Reads and writes a block of MIME header fields (RFC 5322: folded lines, up to the first empty line).
 */
final class MimeHeaderParser {

    private MimeHeaderParser() {
    }

    /** Adds the MimeHeader fields of the text to headers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void parse(Vector headers, String text) {
        if (text == null) {
            return;
        }
        MimeHeader last = null;
        for (String line : text.split("\r?\n")) {
            if (line.isEmpty()) {
                break;
            }
            if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && last != null) {
                last.setValue(last.getValue() + " " + line.trim());
                continue;
            }
            int colon = line.indexOf(':');
            if (colon > 0) {
                last = new MimeHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                headers.add(last);
            }
        }
    }

    /** The first field of that name (any case), or null. */
    static MimeHeader find(Vector<?> headers, String name) {
        for (Object o : headers) {
            MimeHeader h = (MimeHeader) o;
            if (h.getName().equalsIgnoreCase(name)) {
                return h;
            }
        }
        return null;
    }

    static String format(Vector<?> headers) {
        StringBuilder sb = new StringBuilder();
        for (Object o : headers) {
            MimeHeader h = (MimeHeader) o;
            sb.append(h.getName()).append(": ").append(h.getValue()).append("\r\n");
        }
        return sb.toString();
    }
}

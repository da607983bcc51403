package DrariLio;

import java.util.Vector;

/**
 * Header field look-ups.
 */
final class HeaderUtils {

    private HeaderUtils() {
    }

    /** The value of the first field of that name, "" when there is none. */
    static String getValue(Vector<?> headers, String name) {
        MimeHeader h = MimeHeaderParser.find(headers, name);
        return h == null ? "" : h.getValue();
    }
}

package DrariLio;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A MIME message read from its header block and body: its header fields and, for a multipart
 * type, its body parts split at the boundary (RFC 2046). A message of another type is one part.
 */
class MimeMultipart {
    private String headerText = "";
    private byte[] body = new byte[0];
    private final Vector<MimeHeader> headerFields = new Vector<>();
    private final List<MimePart> parts = new ArrayList<>();
    private String boundary = "";

    MimeMultipart(Object handler, Object owner) {
    }

    public void setHeaderText(String text) {
        headerText = text == null ? "" : text;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setBody(byte[] body) {
        this.body = body == null ? new byte[0] : body;
    }

    public void parse() {
        headerFields.clear();
        parts.clear();
        MimeHeaderParser.parse(headerFields, headerText);
        String type = HeaderUtils.getValue(headerFields, "Content-Type");
        boundary = "";
        int semi = type.indexOf(';');
        if (semi >= 0) {
            for (HeaderParameter p : HeaderParameter.parse(type.substring(semi + 1))) {
                if (p.isNamed("boundary")) {
                    boundary = p.getValue();
                }
            }
        }
        if (!type.trim().toLowerCase().startsWith("multipart/") || boundary.isEmpty()) {
            parts.add(new MimePart(headerText.trim(), body));
            return;
        }
        // Latin-1 keeps one char per byte, so offsets in the text are offsets in the body
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = delimiterLine(text, delimiter, 0);
        while (at >= 0 && !text.startsWith("--", at + delimiter.length())) {
            int lineEnd = text.indexOf('\n', at);
            int next = lineEnd < 0 ? -1 : delimiterLine(text, delimiter, lineEnd + 1);
            if (next < 0) {
                break;
            }
            // the line break before a delimiter line belongs to the delimiter
            int end = next - 1;
            if (end > lineEnd + 1 && text.charAt(end - 1) == '\r') {
                end--;
            }
            parts.add(part(text.substring(lineEnd + 1, Math.max(end, lineEnd + 1))));
            at = next;
        }
    }

    // The start of the next line at or after from that begins with the delimiter, or -1.
    private static int delimiterLine(String text, String delimiter, int from) {
        int p = text.indexOf(delimiter, from);
        while (p > 0 && text.charAt(p - 1) != '\n') {
            p = text.indexOf(delimiter, p + 1);
        }
        return p;
    }

    private static MimePart part(String raw) {
        int split = raw.indexOf("\r\n\r\n");
        int skip = 4;
        int lf = raw.indexOf("\n\n");
        if (split < 0 || (lf >= 0 && lf < split)) {
            split = lf;
            skip = 2;
        }
        if (raw.startsWith("\r\n") || raw.startsWith("\n")) {
            return new MimePart("", raw.substring(raw.indexOf('\n') + 1).getBytes(StandardCharsets.ISO_8859_1));
        }
        if (split < 0) {
            return new MimePart(raw, new byte[0]);
        }
        return new MimePart(raw.substring(0, split), raw.substring(split + skip).getBytes(StandardCharsets.ISO_8859_1));
    }

    public Vector<MimeHeader> getHeaderFields() {
        return headerFields;
    }

    /** Decodes the body of part i by its Content-Transfer-Encoding. */
    public void decodePart(int i) {
        parts.get(i).decode();
    }

    public MimePart getPart(int i) {
        return parts.get(i);
    }

    public List<MimePart> getParts() {
        return parts;
    }

    public MimePart getFirstPart() {
        return parts.isEmpty() ? null : parts.get(0);
    }

    public String getBoundary() {
        return boundary;
    }
}

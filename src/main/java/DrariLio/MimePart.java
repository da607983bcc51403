package DrariLio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * One body part of a multipart message: its header block and its body. Read as a stream
 * (readByte), it gives the header block, an empty line and the body.
 */
class MimePart {
    private String headerText;
    private byte[] body;
    private byte[] stream;
    private int streamPos;

    MimePart(String headerText, byte[] body) {
        this.headerText = headerText;
        this.body = body;
    }

    /** The header block, without the empty line that ends it. */
    public String getHeaderText() {
        return headerText;
    }

    public byte[] getBody() {
        return body;
    }

    /** The media type of the part in lower case, without parameters; text/plain when it names none. */
    public String getContentType() {
        Vector<MimeHeader> headers = new Vector<>();
        MimeHeaderParser.parse(headers, headerText);
        String type = HeaderUtils.getValue(headers, "Content-Type");
        int semi = type.indexOf(';');
        type = (semi < 0 ? type : type.substring(0, semi)).trim().toLowerCase();
        return type.isEmpty() ? "text/plain" : type;
    }

    /** Decodes the body by its Content-Transfer-Encoding and drops that header. */
    void decode() {
        Vector<MimeHeader> headers = new Vector<>();
        MimeHeaderParser.parse(headers, headerText);
        MimeHeader encoding = MimeHeaderParser.find(headers, "Content-Transfer-Encoding");
        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        if (encoding != null && MimeDecoder.decode(body, encoding.getValue(), decoded)) {
            body = decoded.toByteArray();
            headers.remove(encoding);
            String text = MimeHeaderParser.format(headers);
            headerText = text.endsWith("\r\n") ? text.substring(0, text.length() - 2) : text;
            stream = null;
        }
    }

    /** The next byte (0 to 255) of the part as it goes on the wire, -1 at its end. */
    public int readByte() {
        if (stream == null) {
            byte[] head = ((headerText.isEmpty() ? "" : headerText + "\r\n") + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
            stream = new byte[head.length + body.length];
            System.arraycopy(head, 0, stream, 0, head.length);
            System.arraycopy(body, 0, stream, head.length, body.length);
        }
        return streamPos < stream.length ? stream[streamPos++] & 0xff : -1;
    }
}

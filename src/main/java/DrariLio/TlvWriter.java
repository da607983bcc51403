package DrariLio;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;

/**
 * DER (ASN.1) writer: it collects elements; sequences and tagged elements are opened and closed.
 * DerReader reads DER.
 */
class TlvWriter {

    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ArrayDeque<ByteArrayOutputStream> openParents = new ArrayDeque<>();
    private final ArrayDeque<Integer> openTags = new ArrayDeque<>();

    TlvWriter() {
    }

    void beginSequence() {
        begin(0x30);
    }

    void endSequence() {
        end();
    }

    /** Opens a constructed element with the given full tag byte (e.g. 0xa0 for [0]). */
    void beginTagged(int tag) {
        begin(tag);
    }

    void endTagged() {
        end();
    }

    /** Appends bytes that are already DER encoded. */
    void writeRaw(byte[] der) {
        out.writeBytes(der);
    }

    void write(byte[] der) {
        writeRaw(der);
    }

    /** Writes an element with the given tag and content as it is. */
    void writeTlv(int tag, byte[] content) {
        writeElement(out, tag, content);
    }

    /** Writes a primitive element; a BIT STRING (tag 3) gets its leading unused-bits byte (0). */
    void writeBytes(byte[] value, int tag) {
        if (tag == 3) {
            byte[] bits = new byte[value.length + 1];
            System.arraycopy(value, 0, bits, 1, value.length);
            value = bits;
        }
        writeElement(out, tag, value);
    }

    /** Writes an OBJECT IDENTIFIER given as dotted text ("1.2.840.113554.1.2.2"). */
    void writeOid(String oid) {
        String[] arcs = oid.split("\\.");
        if (arcs.length < 2)
            throw new FtpException(202, "Invalid object identifier \"" + oid + "\".");
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        writeArc(content, Long.parseLong(arcs[0]) * 40 + Long.parseLong(arcs[1]));
        for (int i = 2; i < arcs.length; i++)
            writeArc(content, Long.parseLong(arcs[i]));
        writeElement(out, 6, content.toByteArray());
    }

    /** Makes everything written so far the content of one element with the given tag. */
    void wrap(int tag) {
        byte[] content = out.toByteArray();
        out.reset();
        writeElement(out, tag, content);
    }

    void wrapWithTag(int tag) {
        wrap(tag);
    }

    void writeTag(int tag) {
        wrap(tag);
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }

    byte[] toBytes() {
        return toByteArray();
    }

    private void begin(int tag) {
        openParents.push(out);
        openTags.push(tag);
        out = new ByteArrayOutputStream();
    }

    private void end() {
        byte[] content = out.toByteArray();
        out = openParents.pop();
        writeElement(out, openTags.pop(), content);
    }

    private static void writeElement(ByteArrayOutputStream to, int tag, byte[] content) {
        to.write(tag);
        int length = content.length;
        if (length < 0x80) {
            to.write(length);
        } else {
            int count = length > 0xffffff ? 4 : length > 0xffff ? 3 : length > 0xff ? 2 : 1;
            to.write(0x80 | count);
            for (int i = count - 1; i >= 0; i--)
                to.write(length >>> (8 * i));
        }
        to.writeBytes(content);
    }

    private static void writeArc(ByteArrayOutputStream to, long arc) {
        int groups = 1;
        while ((arc >>> (7 * groups)) != 0)
            groups++;
        for (int i = groups - 1; i > 0; i--)
            to.write((int) (0x80 | ((arc >>> (7 * i)) & 0x7f)));
        to.write((int) (arc & 0x7f));
    }
}

package DrariLio;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DER (ASN.1) writer, and a reader of a DER element tree.
 * As a writer it collects elements; sequences and tagged elements are opened and closed.
 * As a reader, {@code new TlvWriter(der)} holds one element; decodeSequence() reads its children
 * and decodeContents() the whole tree below it.
 */
class TlvWriter {

    // writer state
    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ArrayDeque<ByteArrayOutputStream> openParents = new ArrayDeque<>();
    private final ArrayDeque<Integer> openTags = new ArrayDeque<>();

    // reader state
    /** The whole encoding (tag, length and content) of the element read. */
    byte[] rawData;
    private int tag = -1;
    private int contentStart;
    private int contentLength;
    private List<TlvWriter> children = new ArrayList<>();

    TlvWriter() {
    }

    TlvWriter(byte[] der) {
        this.rawData = der;
    }

    // ---- writer ----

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

    // ---- reader ----

    /** Reads this element's header and, when it is constructed, its direct children. */
    void decodeSequence() {
        readHeader();
        children = new ArrayList<>();
        if ((tag & 0x20) == 0)
            return;
        int pos = contentStart;
        int end = contentStart + contentLength;
        while (pos < end) {
            int next = pos + elementLength(rawData, pos, end);
            children.add(new TlvWriter(Arrays.copyOfRange(rawData, pos, next)));
            pos = next;
        }
    }

    /** Reads this element and every constructed element below it. */
    void decodeContents() {
        decodeSequence();
        for (TlvWriter child : children)
            child.decodeContents();
    }

    int count() {
        return children.size();
    }

    TlvWriter child(int index) {
        if (index < 0 || index >= children.size())
            throw new FtpException(447, "No more data.");
        return children.get(index);
    }

    byte[] getEncoded() {
        return rawData;
    }

    /** The content bytes; of a BIT STRING, the bits without the unused-bits byte. */
    byte[] getBytes() {
        readHeader();
        int start = contentStart;
        int length = contentLength;
        if (tag == 3 && length > 0) {
            start++;
            length--;
        }
        return Arrays.copyOfRange(rawData, start, start + length);
    }

    byte[] readBytes() {
        return getBytes();
    }

    int getInt() {
        byte[] content = getBytes();
        if (content.length == 0)
            throw new FtpException(447, "No more data.");
        return new BigInteger(content).intValue();
    }

    /** The dotted text of an OBJECT IDENTIFIER; the UTF-8 text of any other element. */
    String getString() {
        byte[] content = getBytes();
        if (tag != 6)
            return new String(content, StandardCharsets.UTF_8);
        StringBuilder text = new StringBuilder();
        long arc = 0;
        for (int i = 0; i < content.length; i++) {
            arc = (arc << 7) | (content[i] & 0x7f);
            if ((content[i] & 0x80) != 0)
                continue;
            if (text.length() == 0) {
                int first = (int) Math.min(arc / 40, 2);
                text.append(first).append('.').append(arc - first * 40L);
            } else {
                text.append('.').append(arc);
            }
            arc = 0;
        }
        return text.toString();
    }

    private void readHeader() {
        if (tag >= 0)
            return;
        if (rawData == null || rawData.length < 2)
            throw new FtpException(447, "No more data.");
        int length = elementLength(rawData, 0, rawData.length);
        tag = rawData[0] & 0xff;
        contentLength = lengthValue(rawData, 1);
        contentStart = length - contentLength;
    }

    /** The whole length (header and content) of the element at pos; it must end by end. */
    private static int elementLength(byte[] data, int pos, int end) {
        if (pos + 2 > end)
            throw new FtpException(447, "No more data.");
        int first = data[pos + 1] & 0xff;
        int header = 2 + (first < 0x80 ? 0 : first & 0x7f);
        if (first == 0x80 || header > 6 || pos + header > end)
            throw new FtpException(447, "No more data.");
        long total = (long) header + lengthValue(data, pos + 1);
        if (pos + total > end)
            throw new FtpException(447, "No more data.");
        return (int) total;
    }

    private static int lengthValue(byte[] data, int pos) {
        int first = data[pos] & 0xff;
        if (first < 0x80)
            return first;
        int length = 0;
        for (int i = 1; i <= (first & 0x7f); i++)
            length = (length << 8) | (data[pos + i] & 0xff);
        if (length < 0)
            throw new FtpException(447, "No more data.");
        return length;
    }
}

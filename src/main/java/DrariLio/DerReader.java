package DrariLio;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Vector;

/**
 * Reads DER data, either as a cursor that steps through the elements of the buffer
 * (begin/read/end), or as a tree of the element the buffer starts with (count/child/get).
 */
class DerReader {
    /** the bytes being read */
    final byte[] rawData;
    /** cursor position in rawData */
    int position;
    private final ArrayDeque<Integer> ends = new ArrayDeque<>();
    private final ArrayDeque<Integer> marks = new ArrayDeque<>();
    private Vector<DerReader> children;

    DerReader(byte[] data) {
        this.rawData = data;
    }

    /** Returns the content start and the end of the element at pos. */
    static int[] readHeader(byte[] data, int pos) {
        if (pos + 2 > data.length)
            throw new FtpException("DER data is truncated.");
        if ((data[pos] & 0x1f) == 0x1f)
            throw new FtpException("DER tags above 30 are not supported.");
        int length = data[pos + 1] & 0xff;
        int start = pos + 2;
        if (length == 0x80)
            throw new FtpException("DER data must not use the indefinite length.");
        if (length > 0x80) {
            int count = length & 0x7f;
            if (count > 3 || start + count > data.length)
                throw new FtpException("DER length is too large.");
            length = 0;
            for (int i = 0; i < count; i++)
                length = (length << 8) | (data[start++] & 0xff);
        }
        if (start + length > data.length)
            throw new FtpException("DER data is truncated.");
        return new int[] { start, start + length };
    }

    /** Returns the dotted text of an encoded OBJECT IDENTIFIER value. */
    static String decodeOid(byte[] value) {
        StringBuilder text = new StringBuilder();
        long arc = 0;
        for (int i = 0; i < value.length; i++) {
            arc = (arc << 7) | (value[i] & 0x7f);
            if ((value[i] & 0x80) != 0)
                continue;
            if (text.length() == 0)
                text.append(arc < 80 ? arc / 40 : 2).append('.').append(arc < 80 ? arc % 40 : arc - 80);
            else
                text.append('.').append(arc);
            arc = 0;
        }
        return text.toString();
    }

    // cursor

    private int limit() {
        return ends.isEmpty() ? rawData.length : ends.peek();
    }

    boolean hasMore() {
        return position < limit();
    }

    /** Returns the tag of the next element, or -1 at the end of the current block. */
    int peekTag() {
        return hasMore() ? rawData[position] & 0xff : -1;
    }

    private int[] next(int tag) {
        if (peekTag() != tag)
            throw new FtpException("DER tag " + tag + " expected, found " + peekTag() + ".");
        return readHeader(rawData, position);
    }

    void mark() {
        marks.push(position);
    }

    /** Returns the bytes from the last mark to the cursor and drops the mark. */
    byte[] getMarkedBytes() {
        return Arrays.copyOfRange(rawData, marks.pop(), position);
    }

    void beginSequence() {
        beginExplicit(0x30);
    }

    void endSequence() {
        endExplicit();
    }

    /** Steps into the constructed element with the given tag. */
    void beginExplicit(int tag) {
        int[] header = next(tag);
        ends.push(header[1]);
        position = header[0];
    }

    /** Steps past the end of the element last begun. */
    void endExplicit() {
        position = ends.pop();
    }

    /** Reads the element with the given tag and returns its content. */
    byte[] readValue(int tag) {
        int[] header = next(tag);
        position = header[1];
        return Arrays.copyOfRange(rawData, header[0], header[1]);
    }

    int readInt() {
        return new BigInteger(readValue(0x02)).intValue();
    }

    byte[] readOctetString() {
        return readValue(0x04);
    }

    /** Reads a BIT STRING and returns its bits, without the count of unused bits. */
    byte[] readBitString() {
        byte[] value = readValue(0x03);
        if (value.length == 0)
            throw new FtpException("DER BIT STRING is empty.");
        return Arrays.copyOfRange(value, 1, value.length);
    }

    String readOid() {
        return decodeOid(readValue(0x06));
    }

    /** Reads the next element and returns its value (the bits of a BIT STRING). */
    byte[] readBytes() {
        return peekTag() == 0x03 ? readBitString() : readValue(peekTag());
    }

    /** Reads the next element and returns its whole encoding. */
    byte[] readElement() {
        int start = position;
        skipElement();
        return Arrays.copyOfRange(rawData, start, position);
    }

    void skipElement() {
        if (!hasMore())
            throw new FtpException("DER data is truncated.");
        position = readHeader(rawData, position)[1];
    }

    // tree of the element at the start of rawData

    /** Splits a constructed element into its children; a primitive one has none. */
    void decodeSequence() {
        if (children != null)
            return;
        children = new Vector<>();
        if ((rawData[0] & 0x20) == 0)
            return;
        int[] header = readHeader(rawData, 0);
        for (int pos = header[0]; pos < header[1]; ) {
            int end = readHeader(rawData, pos)[1];
            children.add(new DerReader(Arrays.copyOfRange(rawData, pos, end)));
            pos = end;
        }
    }

    int count() {
        decodeSequence();
        return children.size();
    }

    DerReader child(int index) {
        decodeSequence();
        return children.get(index);
    }

    byte[] getEncoded() {
        return Arrays.copyOfRange(rawData, 0, readHeader(rawData, 0)[1]);
    }

    /** Returns the content of the element. */
    byte[] getBytes() {
        int[] header = readHeader(rawData, 0);
        return Arrays.copyOfRange(rawData, header[0], header[1]);
    }

    int getInt() {
        return new BigInteger(getBytes()).intValue();
    }

    /** Returns the dotted text of an OBJECT IDENTIFIER, else the content as UTF-8. */
    String getString() {
        return rawData[0] == 0x06 ? decodeOid(getBytes()) : new String(getBytes(), StandardCharsets.UTF_8);
    }
}

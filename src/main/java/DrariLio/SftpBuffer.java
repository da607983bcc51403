/*
 * Keeps bytes in a backing array with two cursors. length marks the end of the written data, and
 * every write appends there after growing the array. position marks the next byte to read, and
 * every read checks it against length before advancing. Integers are big-endian and byte strings
 * carry a four-byte length prefix, so writeString("ab") appends 00 00 00 02 61 62 and readString
 * reads it back. A read past the end throws FtpException 13003 instead of an array index error.
 */
package DrariLio;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * A growable byte buffer with a read position, in the SSH wire format
 * (uint32 lengths in network order, length-prefixed strings). Used for SSH
 * transport packets and for SFTP packets.
 */
class SftpBuffer {

    private byte[] data;
    private int length;
    private int position;

    SftpBuffer() {
        data = new byte[64];
    }

    SftpBuffer(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    /**
     * Copies the slice, so later changes to the caller's array do not show here. The array gets at
     * least 16 bytes, and reading starts at 0.
     */
    SftpBuffer(byte[] bytes, int offset, int len) {
        data = new byte[Math.max(len, 16)];
        System.arraycopy(bytes, offset, data, 0, len);
        length = len;
    }

    private void need(int count) {
        if (position + count > length) {
            throw new FtpException(13003, "Malformed packet: read past its end.");
        }
    }

    /**
     * Doubles the array, or takes exactly the size needed if that is larger: with 64 bytes and
     * length 62, writeInt needs 66 and gets 128.
     */
    private void grow(int count) {
        if (length + count > data.length) {
            byte[] bigger = new byte[Math.max(data.length * 2, length + count)];
            System.arraycopy(data, 0, bigger, 0, length);
            data = bigger;
        }
    }

    // reading

    int readInt() {
        need(4);
        int v = getInt(position);
        position += 4;
        return v;
    }

    long readLong() {
        // Each half is masked to 32 bits so that a negative low int does not sign-extend over the
        // high word.
        long high = readInt() & 0xffffffffL;
        return (high << 32) | (readInt() & 0xffffffffL);
    }

    /**
     * Values above Long.MAX_VALUE come back negative, with the same bits.
     */
    long readUint64() {
        return readLong();
    }

    byte readByte() {
        need(1);
        return data[position++];
    }

    boolean readBoolean() {
        return readByte() != 0;
    }

    byte[] readRaw(int count) {
        // A length read from the packet with its top bit set arrives here as negative.
        if (count < 0) {
            throw new FtpException(13003, "Malformed packet: negative length.");
        }
        need(count);
        byte[] out = new byte[count];
        System.arraycopy(data, position, out, 0, count);
        position += count;
        return out;
    }

    byte[] readBytes() {
        return readRaw(readInt());
    }

    String readString() {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }

    String readString(String charset) {
        return readEncodedString(charset);
    }

    String readEncodedString(String charset) {
        try {
            return new String(readBytes(), charset);
        } catch (UnsupportedEncodingException e) {
            throw new FtpException(e);
        }
    }

    int available() {
        return length - position;
    }

    // position and raw access

    int getPosition() {
        return position;
    }

    void setPosition(int pos) {
        position = pos;
    }

    void rewind() {
        position = 0;
    }

    /**
     * Reads four bytes at pos without moving the read position: 00 00 01 02 gives 258.
     */
    int getInt(int pos) {
        return ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16)
                | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
    }

    byte getByte(int pos) {
        return data[pos];
    }

    byte byteAt(int pos) {
        return data[pos];
    }

    int length() {
        return length;
    }

    int getLength() {
        return length;
    }

    /** The backing array; valid up to getLength(). */
    byte[] getData() {
        return data;
    }

    byte[] toByteArray() {
        return toByteArrayFrom(0);
    }

    /**
     * Copies the bytes from pos to the end of the written data; a pos equal to length gives an
     * empty array.
     */
    byte[] toByteArrayFrom(int pos) {
        byte[] out = new byte[length - pos];
        System.arraycopy(data, pos, out, 0, out.length);
        return out;
    }

    /**
     * Writes in place without growing the array or changing length, so pos + 3 must lie inside the
     * array. This lets a caller overwrite four bytes that were already written.
     */
    void setUInt32(int pos, int value) {
        data[pos] = (byte) (value >>> 24);
        data[pos + 1] = (byte) (value >>> 16);
        data[pos + 2] = (byte) (value >>> 8);
        data[pos + 3] = (byte) value;
    }

    // writing

    void writeInt(int value) {
        grow(4);
        setUInt32(length, value);
        length += 4;
    }

    void writeLong(long value) {
        writeInt((int) (value >>> 32));
        writeInt((int) value);
    }

    void writeByte(byte value) {
        grow(1);
        data[length++] = value;
    }

    void writeUint8(int value) {
        writeByte((byte) value);
    }

    void writeBoolean(boolean value) {
        writeByte((byte) (value ? 1 : 0));
    }

    void writeRaw(byte[] bytes) {
        writeRaw(bytes, 0, bytes.length);
    }

    void writeRaw(byte[] bytes, int offset, int len) {
        grow(len);
        System.arraycopy(bytes, offset, data, length, len);
        length += len;
    }

    void writeBytes(byte[] bytes) {
        writeBytes(bytes, 0, bytes.length);
    }

    void writeBytes(byte[] bytes, int offset, int len) {
        writeInt(len);
        writeRaw(bytes, offset, len);
    }

    void writeString(String s) {
        writeBytes(s.getBytes(StandardCharsets.UTF_8));
    }

    void writeString(byte[] bytes) {
        writeBytes(bytes);
    }

    void writeString(String s, String charset) {
        writeEncodedString(s, charset);
    }

    void writeEncodedString(String s, String charset) {
        try {
            writeBytes(s.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            throw new FtpException(e);
        }
    }
}

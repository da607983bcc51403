package DrariLio;

/**
 * Base of the DER elements. decode reads the element's tag and length and hands its
 * content to decodeContent; encode writes the whole element.
 */
abstract class TlvBase {
    /** the element's tag; 0 takes the tag found */
    int tag;
    boolean present = true;
    /** whether the last decode found the element */
    boolean decoded;
    private int end;

    void setTag(int tag) {
        this.tag = tag;
    }

    void setPresent(boolean present) {
        this.present = present;
    }

    boolean isPresent() {
        return present;
    }

    /**
     * Reads the element at pos and returns the position after it. When the tag there is
     * not the element's, nothing is read, decoded is false and pos is returned.
     */
    public int decode(byte[] data, int pos) {
        decoded = false;
        if (pos >= data.length || (tag != 0 && (data[pos] & 0xff) != tag))
            return pos;
        int[] header = DerReader.readHeader(data, pos);
        tag = data[pos] & 0xff;
        end = header[1];
        int next = decodeContent(data, header[0]);
        decoded = true;
        present = true;
        return next;
    }

    int decode(byte[] data) {
        return decode(data, 0);
    }

    /** Reads the element at the reader's cursor, which must be there. */
    void decode(DerReader reader) {
        reader.position = decode(reader.rawData, reader.position);
        if (!decoded)
            throw new FtpException("DER tag " + tag + " expected, found " + reader.peekTag() + ".");
    }

    /** Reads the content from pos and returns the position after the element. */
    protected abstract int decodeContent(byte[] data, int pos);

    public abstract void encode(TlvWriter writer);

    byte[] getEncoded() {
        TlvWriter writer = new TlvWriter();
        encode(writer);
        return writer.toByteArray();
    }

    int peekTag(byte[] data, int pos) {
        return pos < data.length ? data[pos] & 0xff : -1;
    }

    /** Whether the element's content goes on past pos. */
    boolean hasMoreData(byte[] data, int pos) {
        return pos < end;
    }

    /** Returns the position after the element whose content was read up to pos. */
    int decodeEnd(byte[] data, int pos) {
        if (pos > end)
            throw new FtpException("DER element overruns its length.");
        return end;
    }
}

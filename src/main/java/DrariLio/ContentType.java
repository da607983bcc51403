package DrariLio;

/**
 * The type identifier of a PKCS#12 safe bag.
 */
class ContentType extends ObjectIdentifier {
    /** whether the last read found the identifier */
    boolean valid;

    int read(byte[] data, int pos) {
        pos = decode(data, pos);
        valid = decoded;
        return pos;
    }

    void write(TlvWriter writer) {
        encode(writer);
    }
}

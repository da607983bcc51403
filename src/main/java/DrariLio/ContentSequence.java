package DrariLio;

/**
 * The explicitly tagged value of a PKCS#12 safe bag, read by the bag type's parser.
 */
class ContentSequence extends ExplicitTag {
    ContentSequence(int tag) {
        super(tag);
    }

    int read(byte[] data, int pos, TlvBase parser) {
        inner = parser;
        return decode(data, pos);
    }

    void write(TlvWriter writer) {
        encode(writer);
    }
}

package DrariLio;

/**
 * The attribute SET of a PKCS#12 safe bag, kept as encoded.
 */
class BagAttributes extends TlvField {
    BagAttributes() {
        super(0x31);
        present = false;
    }

    int read(byte[] data, int pos) {
        return decode(data, pos);
    }

    void write(TlvWriter writer) {
        encode(writer);
    }
}

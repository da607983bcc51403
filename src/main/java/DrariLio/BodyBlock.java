package DrariLio;

/**
 * A block of a CipherParams record, kept as encoded.
 */
class BodyBlock {
    byte[] encoded = Defaults.EMPTY_BYTES;

    void read(DerReader reader) {
        encoded = reader.readElement();
    }
}

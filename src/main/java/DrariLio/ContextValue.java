package DrariLio;

/**
 * A context-tagged value, kept as its content bytes.
 */
class ContextValue {
    byte[] value = Defaults.EMPTY_BYTES;

    void read(DerReader reader, int tag) {
        value = reader.readValue(tag);
    }
}

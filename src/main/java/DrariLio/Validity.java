package DrariLio;

/**
 * A certificate's validity period, kept as encoded.
 */
class Validity extends TlvField {
    Validity() {
        super(0x30);
    }
}

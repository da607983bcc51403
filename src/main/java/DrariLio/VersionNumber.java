package DrariLio;

/**
 * A certificate's version number, kept as the INTEGER's bytes.
 */
class VersionNumber extends TlvField {
    VersionNumber() {
        super(0x02);
    }
}

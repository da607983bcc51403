package DrariLio;

/**
 * A certificate's serial number, kept as the INTEGER's bytes.
 */
class SerialNumber extends TlvField {
    SerialNumber() {
        super(0x02);
    }
}

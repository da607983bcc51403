package DrariLio;

import java.nio.charset.StandardCharsets;

/**
 * A CMS KEKIdentifier: the key identifier and, if given, its date.
 */
class KekIdentifier {
    byte[] keyIdentifier = Defaults.EMPTY_BYTES;
    /** the GeneralizedTime text, or null when absent */
    String date = null;

    void decode(DerReader reader) {
        reader.beginSequence();
        keyIdentifier = reader.readOctetString();
        if (reader.peekTag() == 0x18)
            date = new String(reader.readValue(0x18), StandardCharsets.US_ASCII);
        reader.endSequence();
    }
}

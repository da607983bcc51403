package DrariLio;

import java.util.Vector;

/**
 * A SEQUENCE of X.509 Extensions, being built.
 */
class ExtensionList {
    Vector<ExtensionEntry> entries = new Vector<>();

    void add(ExtensionEntry entry) {
        entries.add(entry);
    }

    byte[] getEncoded() {
        TlvWriter content = new TlvWriter();
        for (ExtensionEntry entry : entries)
            entry.encode(content);
        TlvWriter writer = new TlvWriter();
        writer.writeTlv(0x30, content.toByteArray());
        return writer.toByteArray();
    }
}

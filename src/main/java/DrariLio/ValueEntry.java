package DrariLio;

import java.util.Vector;

/**
 * An element of a SEQUENCE OF, kept as encoded.
 */
class ValueEntry {
    byte[] encoded = Defaults.EMPTY_BYTES;

    /** Reads a SEQUENCE and adds each of its elements to list. */
    static void readList(DerReader reader, Vector<ValueEntry> list) {
        reader.beginSequence();
        while (reader.hasMore()) {
            ValueEntry entry = new ValueEntry();
            entry.encoded = reader.readElement();
            list.add(entry);
        }
        reader.endSequence();
    }
}

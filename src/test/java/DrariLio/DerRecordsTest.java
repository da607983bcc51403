/*
 * Checks DER records written with TlvWriter and read back. One case is a sequence whose
 * context-tagged fields may be absent; the others are records read field by field from a
 * DerReader. Each input is written in place by the der helper, so the expected bytes and the
 * decoded fields come from the same writer calls.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.function.Consumer;
import org.junit.jupiter.api.Test;

class DerRecordsTest {
    /**
     * Runs the given writer calls on a fresh TlvWriter and returns the bytes it produced.
     */
    private static byte[] der(Consumer<TlvWriter> content) {
        TlvWriter writer = new TlvWriter();
        content.accept(writer);
        return writer.toByteArray();
    }

    @Test
    void taggedSequenceRoundTripsWithAndWithoutOptionalFields() {
        for (boolean optional : new boolean[] { true, false }) {
            byte[] encoded = der(w -> {
                w.beginSequence();
                // An INTEGER 5, then, in the first pass only, a context-specific primitive [1]
                // field with tag 0x81.
                w.writeBytes(new byte[] { 5 }, 0x02);
                if (optional)
                    w.writeBytes(new byte[] { 'a', 'b' }, 0x81);
                w.endSequence();
            });
            TaggedSequence sequence = new TaggedSequence();
            // decode returns the count of bytes it used, which must be the whole encoding; [0] was
            // never written, so it stays null, and getEncoded must give the input back exactly.
            assertEquals(encoded.length, sequence.decode(encoded, 0));
            assertNull(sequence.optional128);
            assertEquals(optional, sequence.optional129 != null);
            assertArrayEquals(encoded, sequence.getEncoded());
        }
    }

    @Test
    void recordsAreReadFieldByField() {
        KekRecipientInfo kek = new KekRecipientInfo();
        kek.read(new DerReader(der(w -> {
            // A constructed [2] wrapper holding version 4, an identifier sequence, an algorithm
            // sequence with only an OID, and an OCTET STRING key, read with the matching tag 0xa2.
            w.beginTagged(0xa2);
            w.writeBytes(new byte[] { 4 }, 0x02);
            w.beginSequence();
            w.writeBytes(new byte[] { 7, 8 }, 0x04);
            w.endSequence();
            w.beginSequence();
            w.writeOid("2.16.840.1.101.3.4.1.5");
            w.endSequence();
            w.writeBytes(new byte[] { 9 }, 0x04);
            w.endTagged();
        })), 0xa2);
        assertEquals(4, kek.version);
        assertArrayEquals(new byte[] { 7, 8 }, kek.kekId.keyIdentifier);
        assertEquals("2.16.840.1.101.3.4.1.5", kek.keyEncryptionAlgorithm.algorithm.oid);
        assertArrayEquals(new byte[] { 9 }, kek.encryptedKey);

        ValueHolder single = new ValueHolder();
        // A constructed [0] tag fills the single value, while a SEQUENCE fills the list, here with
        // two INTEGERs.
        single.read(new DerReader(der(w -> w.writeTlv(0xa0, new byte[] { 1, 2 }))));
        assertArrayEquals(new byte[] { 1, 2 }, single.singleValue.value);
        ValueHolder list = new ValueHolder();
        list.read(new DerReader(der(w -> {
            w.beginSequence();
            w.writeBytes(new byte[] { 1 }, 0x02);
            w.writeBytes(new byte[] { 2 }, 0x02);
            w.endSequence();
        })));
        assertEquals(2, list.list.size());

        CipherParams params = new CipherParams();
        // Outer SEQUENCE: INTEGER 0, then an inner SEQUENCE of INTEGER, OCTET STRING, INTEGER and
        // BIT STRING, then an OCTET STRING.
        params.readFrom(new DerReader(der(w -> {
            w.beginSequence();
            w.writeBytes(new byte[] { 0 }, 0x02);
            w.beginSequence();
            w.writeBytes(new byte[] { 1 }, 0x02);
            w.writeBytes(new byte[] { 2 }, 0x04);
            w.writeBytes(new byte[] { 3 }, 0x02);
            w.writeBytes(new byte[] { 4 }, 0x03);
            w.endSequence();
            w.writeBytes(new byte[] { 5 }, 0x04);
            w.endSequence();
        })));
        // headerBlock keeps the whole TLV 02 01 01 of the inner INTEGER, while the other fields
        // keep only their contents.
        assertArrayEquals(new byte[] { 2, 1, 1 }, params.headerBlock.encoded);
        assertArrayEquals(new byte[] { 2 }, params.macBytes);
        assertArrayEquals(new byte[] { 4 }, params.keyBytes);
        assertArrayEquals(new byte[] { 5 }, params.ivBytes);
    }
}

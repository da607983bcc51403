/*
 * Reads and writes a DER element with tag 0x06. DerReader and TlvWriter convert its content bytes
 * to and from dotted text.
 */
package DrariLio;

import java.util.Arrays;

/**
 * A DER OBJECT IDENTIFIER, held as its dotted text.
 */
class ObjectIdentifier extends TlvBase {
    String oid = "";

    ObjectIdentifier() {
        tag = 0x06;
    }

    @Override
    protected int decodeContent(byte[] data, int pos) {
        int end = decodeEnd(data, pos);
        oid = DerReader.decodeOid(Arrays.copyOfRange(data, pos, end));
        return end;
    }

    @Override
    public void encode(TlvWriter writer) {
        writer.writeOid(oid);
    }
}

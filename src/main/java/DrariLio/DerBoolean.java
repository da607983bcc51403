/*
 * Holds a DER BOOLEAN with tag 0x01, encoded as one content byte: 0xff for true, 0 for false.
 */
package DrariLio;

/**
 * A DER BOOLEAN.
 */
class DerBoolean extends TlvBase {
    boolean flag;

    DerBoolean() {
        tag = 0x01;
    }

    @Override
    protected int decodeContent(byte[] data, int pos) {
        int end = decodeEnd(data, pos + 1);
        // Any nonzero first content byte reads as true.
        flag = data[pos] != 0;
        return end;
    }

    @Override
    public void encode(TlvWriter writer) {
        writer.writeTlv(tag, new byte[] { (byte) (flag ? 0xff : 0) });
    }
}

package DrariLio;

import java.util.Arrays;

/**
 * A DER element kept as its tag and content bytes.
 */
class TlvField extends TlvBase {
    byte[] bytes = Defaults.EMPTY_BYTES;

    TlvField() {
    }

    TlvField(int tag) {
        this.tag = tag;
    }

    @Override
    protected int decodeContent(byte[] data, int pos) {
        int end = decodeEnd(data, pos);
        bytes = Arrays.copyOfRange(data, pos, end);
        return end;
    }

    @Override
    public void encode(TlvWriter writer) {
        writer.writeTlv(tag, bytes);
    }
}

package DrariLio;

import java.nio.charset.StandardCharsets;

/**
 * An X.509 GeneralName of a text form (e-mail, DNS name, URI), tagged with its kind.
 */
class GeneralName extends TlvBase {
    String value = "";

    @Override
    protected int decodeContent(byte[] data, int pos) {
        int end = decodeEnd(data, pos);
        value = new String(data, pos, end - pos, StandardCharsets.US_ASCII);
        return end;
    }

    @Override
    public void encode(TlvWriter writer) {
        writer.writeTlv(tag, value.getBytes(StandardCharsets.US_ASCII));
    }
}

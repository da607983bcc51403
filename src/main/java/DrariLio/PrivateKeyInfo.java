/*
 * Reads and writes a PKCS#8 structure as a DER SEQUENCE. It holds the INTEGER version, the
 * algorithm identifier, the private key OCTET STRING and any remaining bytes, kept raw. Decoding
 * and encoding visit the fields in the same order, so a decoded value re-encodes with its optional
 * fields unchanged.
 */
package DrariLio;

import java.util.Arrays;

/**
 * A PKCS#8 PrivateKeyInfo (also the value of a PKCS#12 key bag).
 */
class PrivateKeyInfo extends TlvBase {
    TlvField version = new TlvField(0x02);
    AlgorithmIdentifier keyAlgorithm = new AlgorithmIdentifier();
    TlvField privateKey = new TlvField(0x04);
    /** the optional attributes and public key, as encoded */
    byte[] optionalFields = Defaults.EMPTY_BYTES;

    PrivateKeyInfo() {
        tag = 0x30;
    }

    @Override
    protected int decodeContent(byte[] data, int pos) {
        pos = version.decode(data, pos);
        pos = keyAlgorithm.decode(data, pos);
        pos = privateKey.decode(data, pos);
        int end = decodeEnd(data, pos);
        // Keeps every byte between the private key and the end decodeEnd reports; when nothing
        // follows the key, the copy is empty.
        optionalFields = Arrays.copyOfRange(data, pos, end);
        return end;
    }

    @Override
    public void encode(TlvWriter writer) {
        // The content is written to its own buffer first, because writeTlv needs the whole content
        // to emit the outer SEQUENCE.
        TlvWriter content = new TlvWriter();
        version.encode(content);
        keyAlgorithm.encode(content);
        privateKey.encode(content);
        content.write(optionalFields);
        writer.writeTlv(tag, content.toByteArray());
    }
}

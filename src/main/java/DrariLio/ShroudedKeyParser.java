/*
 * Decodes and encodes a DER SEQUENCE holding an algorithm identifier followed by an OCTET STRING
 * (tag 0x04) of encrypted key bytes.
 */
package DrariLio;

/**
 * The value of a PKCS#12 shrouded key bag: an EncryptedPrivateKeyInfo.
 */
class ShroudedKeyParser extends TlvBase {
    AlgorithmIdentifier encryptionAlgorithm = new AlgorithmIdentifier();
    TlvField encryptedData = new TlvField(0x04);

    ShroudedKeyParser() {
        tag = 0x30;
    }

    @Override
    protected int decodeContent(byte[] data, int pos) {
        pos = encryptionAlgorithm.decode(data, pos);
        pos = encryptedData.decode(data, pos);
        return decodeEnd(data, pos);
    }

    @Override
    public void encode(TlvWriter writer) {
        // The content is built in its own writer first so that its full length is known before the
        // 0x30 header is written.
        TlvWriter content = new TlvWriter();
        encryptionAlgorithm.encode(content);
        encryptedData.encode(content);
        writer.writeTlv(tag, content.toByteArray());
    }
}

package DrariLio;

/**
 * An X.509 SubjectPublicKeyInfo: the key's algorithm and the key as a BIT STRING.
 */
class PublicKeyInfo extends TlvBase {
    AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
    TlvField key = new TlvField(0x03);

    PublicKeyInfo() {
        tag = 0x30;
    }

    @Override
    protected int decodeContent(byte[] data, int pos) {
        pos = algorithm.decode(data, pos);
        pos = key.decode(data, pos);
        return decodeEnd(data, pos);
    }

    @Override
    public void encode(TlvWriter writer) {
        TlvWriter content = new TlvWriter();
        algorithm.encode(content);
        key.encode(content);
        writer.writeTlv(tag, content.toByteArray());
    }
}

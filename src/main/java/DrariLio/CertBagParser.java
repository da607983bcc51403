package DrariLio;

/**
 * The value of a PKCS#12 certificate bag: the certificate type and the encoded certificate.
 */
class CertBagParser extends TlvBase {
    ObjectIdentifier certType = new ObjectIdentifier();
    ExplicitTag certValue = new ExplicitTag(0xa0);
    /** the OCTET STRING holding the certificate */
    TlvField certificate = new TlvField(0x04);

    CertBagParser() {
        tag = 0x30;
        certValue.inner = certificate;
    }

    @Override
    protected int decodeContent(byte[] data, int pos) {
        pos = certType.decode(data, pos);
        pos = certValue.decode(data, pos);
        return decodeEnd(data, pos);
    }

    @Override
    public void encode(TlvWriter writer) {
        TlvWriter content = new TlvWriter();
        certType.encode(content);
        certValue.encode(content);
        writer.writeTlv(tag, content.toByteArray());
    }
}

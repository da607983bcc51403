/*
 * Decodes and encodes an X.509 Certificate SEQUENCE (tag 0x30) through TlvBase. decodeContent
 * reads the three fields in order and leaves the end check to decodeEnd. encode writes the fields
 * into a separate writer and wraps that content in one TLV.
 */
package DrariLio;

/**
 * An X.509 certificate: the TBSCertificate, the signature algorithm and the signature.
 */
class CertificateBlock extends TlvBase {
    TbsCertificate tbs = new TbsCertificate();
    AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
    /**
     * The signature is a BIT STRING, tag 0x03.
     */
    TlvField signature = new TlvField(0x03);

    CertificateBlock() {
        tag = 0x30;
    }

    /**
     * Decodes at once from a complete encoding.
     */
    CertificateBlock(byte[] encoded) {
        this();
        decode(new DerReader(encoded));
    }

    @Override
    protected int decodeContent(byte[] data, int pos) {
        pos = tbs.decode(data, pos);
        pos = signatureAlgorithm.decode(data, pos);
        pos = signature.decode(data, pos);
        return decodeEnd(data, pos);
    }

    @Override
    public void encode(TlvWriter writer) {
        TlvWriter content = new TlvWriter();
        tbs.encode(content);
        signatureAlgorithm.encode(content);
        signature.encode(content);
        writer.writeTlv(tag, content.toByteArray());
    }
}

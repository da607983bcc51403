package DrariLio;

/**
 * An OCSP SingleResponse: the CertID asked for and the certificate's status.
 */
class SingleResponse {
    CertId certId = new CertId();
    /** "good", "revoked" or "unknown" */
    String status = "";

    void decode(DerReader reader) {
        reader.beginSequence();
        certId.decode(reader);
        int tag = reader.peekTag();
        if (tag == 0x80)
            status = "good";
        else if (tag == 0xa1)
            status = "revoked";
        else if (tag == 0x82)
            status = "unknown";
        else
            throw new FtpException(280, "Unknown certificate status tag " + tag);
        reader.skipElement();
        reader.endSequence();
    }
}

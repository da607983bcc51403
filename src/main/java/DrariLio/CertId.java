/*
 * Reads and writes an OCSP CertID as a DER SEQUENCE: the hash algorithm, two OCTET STRINGs and an
 * INTEGER. Both directions use the same field order, so decode and encode round-trip.
 */
package DrariLio;

/**
 * An OCSP CertID: the hashes of the issuer's name and key and the certificate's serial number.
 */
class CertId {
    AlgorithmIdentifier hashAlgorithm = new AlgorithmIdentifier();
    byte[] issuerNameHash = Defaults.EMPTY_BYTES;
    byte[] issuerKeyHash = Defaults.EMPTY_BYTES;
    byte[] serialNumber = Defaults.EMPTY_BYTES;

    void decode(DerReader reader) {
        reader.beginSequence();
        hashAlgorithm.decode(reader);
        issuerNameHash = reader.readOctetString();
        issuerKeyHash = reader.readOctetString();
        // Keeps the serial number as bytes read under tag 0x02, not as a number.
        serialNumber = reader.readValue(0x02);
        reader.endSequence();
    }

    void encode(TlvWriter writer) {
        writer.beginSequence();
        hashAlgorithm.encode(writer);
        writer.writeBytes(issuerNameHash, 0x04);
        writer.writeBytes(issuerKeyHash, 0x04);
        writer.writeBytes(serialNumber, 0x02);
        writer.endSequence();
    }
}

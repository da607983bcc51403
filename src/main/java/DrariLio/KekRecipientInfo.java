/*
 * Holds a CMS KEK recipient entry and fills it from DER.
 */
package DrariLio;

class KekRecipientInfo {
    public int version = 4;
    public KekIdentifier kekId = new KekIdentifier();
    public AlgorithmIdentifier keyEncryptionAlgorithm = new AlgorithmIdentifier();
    public byte[] encryptedKey = Defaults.EMPTY_BYTES;
    
    /**
     * Reads the fields inside the explicit tag in their encoded order: version, KEK identifier,
     * key-encryption algorithm, encrypted key.
     */
    public void read(DerReader reader, int tag) {
        reader.beginExplicit(tag);
        this.version = reader.readInt();
        this.kekId.decode(reader);
        this.keyEncryptionAlgorithm.decode(reader);
        this.encryptedKey = reader.readOctetString();
        reader.endExplicit();
    }
}

/*
 * Decodes an OCSP BasicOCSPResponse from a DerReader. It reads the response data, the signature
 * algorithm, the signature and an optional [0]-tagged list of certificates. It uses two marks, so
 * it keeps the signed bytes and the whole encoding.
 */
package DrariLio;

import java.util.Vector;

class BasicOcspResponse {
    public byte[] signedBytes = null;
    
    public ResponseDataBlock responseData = new ResponseDataBlock();
    
    public AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
    
    public byte[] signature = Defaults.EMPTY_BYTES;
    
    /** the certificates that come with the response */
    public Vector<CertificateBlock> certs = null;
    
    public byte[] encoded = Defaults.EMPTY_BYTES;
    
    public void read(DerReader reader) {
        reader.mark();
        reader.beginSequence();
        reader.mark();
        this.responseData.decode(reader);
        // Takes the bytes read since the inner mark, the encoded response data, which the
        // signature covers.
        this.signedBytes = reader.getMarkedBytes();
        this.signatureAlgorithm.decode(reader);
        this.signature = reader.readBitString();
        
        if (reader.hasMore()) {
            // there are optional fields present, so the
            // entry list needs to be parsed.
            reader.beginExplicit(160);
            // certs stays null when the response carries no certificates.
            this.certs = new Vector<CertificateBlock>();
            
            reader.beginSequence();
            
            while (reader.hasMore()) {
                // parse the next entry
                CertificateBlock entry = new CertificateBlock();
                entry.decode(reader);
                this.certs.add(entry);
            }
            
            reader.endSequence();
            reader.endExplicit();
        }
        
        reader.endSequence();

        // Takes the bytes since the outer mark, the whole response.
        this.encoded = reader.getMarkedBytes();
    }
        
}

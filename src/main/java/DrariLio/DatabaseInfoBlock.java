package DrariLio;

import java.util.Vector;

class DatabaseInfoBlock {
    public byte[] name = null;
    
    public ResponseDataBlock header = new ResponseDataBlock();
    
    public AlgorithmIdentifier schema = new AlgorithmIdentifier();
    
    public byte[] payload = Defaults.EMPTY_BYTES;
    
    /** the listing entries */
    public Vector<CertificateBlock> entries = null;
    
    public byte[] trailer = Defaults.EMPTY_BYTES;
    
    public void read(DerReader reader) {
        reader.mark();
        reader.beginSequence();
        reader.mark();
        this.header.decode(reader);
        this.name = reader.getMarkedBytes();
        this.schema.decode(reader);
        this.payload = reader.readBitString();
        
        if (reader.hasMore()) {
            // there are optional fields present, so the
            // entry list needs to be parsed.
            reader.beginExplicit(160);
            this.entries = new Vector<CertificateBlock>();
            
            reader.beginSequence();
            
            while (reader.hasMore()) {
                // parse the next entry
                CertificateBlock entry = new CertificateBlock();
                entry.decode(reader);
                this.entries.add(entry);
            }
            
            reader.endSequence();
            reader.endExplicit();
        }
        
        reader.endSequence();

        this.trailer = reader.getMarkedBytes();
    }
        
}

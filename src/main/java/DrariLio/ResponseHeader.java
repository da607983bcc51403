package DrariLio;

class ResponseHeader {
    public int version = 4;
    public IdentifierBlock metadata = new IdentifierBlock();
    public AlgorithmIdentifier payload = new AlgorithmIdentifier();
    public byte[] data = Defaults.EMPTY_BYTES;
    
    public void read(DerReader reader, int tag) {
        reader.beginExplicit(tag);
        this.version = reader.readInt();
        this.metadata.decode(reader);
        this.payload.decode(reader);
        this.data = reader.readOctetString();
        reader.endExplicit();
    }
}

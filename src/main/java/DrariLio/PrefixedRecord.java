package DrariLio;

/**
 * A record with a header holding a tag and a flags byte.
 *
 */
class PrefixedRecord extends TaggedRecord {
  private int tag = 0;
  private int flags = 0;
  
  public PrefixedRecord()
  {
  } // ctor
  
  /**
   * Return the fully serialized record, with the tag and flags written to the header.
   */
  @Override
  public byte[] serialize() 
  {
    SftpBuffer buf = new SftpBuffer();
    buf.writeInt(tag);
    buf.writeByte((byte)flags); 
    setType(2);
    setHeader(buf.toByteArray());    
    return super.serialize();
  } // serialize
  
  /**
   * Read the record, then read the tag and flags from its header.
   */
  @Override
  public void deserialize(byte[] body) 
  {
    super.deserialize(body);
    SftpBuffer bb = new SftpBuffer(getHeader());
    tag = bb.readInt();
    flags = (bb.readByte() & 0xFF);
  } // deserialize
} // PrefixedRecord

/*
 * Holds values read from a DER structure in a fixed order. readFrom skips the first element, reads
 * header, MAC, body and key inside the inner sequence, then reads the IV after it.
 */
package DrariLio;

class CipherParams
{

	public HeaderBlock headerBlock=new HeaderBlock();
	public BodyBlock bodyBlock=new BodyBlock();
	public byte[] keyBytes=Defaults.EMPTY_BYTES;
	public byte[] ivBytes=Defaults.EMPTY_BYTES;
	public byte[] macBytes=Defaults.EMPTY_BYTES;
	
	public void readFrom(DerReader reader)
	{
		reader.beginSequence();
		reader.skipElement();
		reader.beginSequence();
		headerBlock.read(reader);
		macBytes=reader.readOctetString();
		bodyBlock.read(reader);
		keyBytes=reader.readBitString();
		reader.endSequence();
		ivBytes=reader.readOctetString();
	}
}

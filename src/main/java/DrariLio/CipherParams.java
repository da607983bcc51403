package DrariLio;

class CipherParams
{

	public HeaderBlock headerBlock=new HeaderBlock();
	public BodyBlock bodyBlock=new BodyBlock();
	public byte[] keyBytes=Defaults.EMPTY_BYTES;
	public byte[] ivBytes=Defaults.EMPTY_BYTES;
	public byte[] macBytes=Defaults.EMPTY_BYTES;
	
	public void readFrom(Asn1Reader reader)
	{
		reader.enterSequence();
		reader.skipElement();
		reader.enterSequence();
		headerBlock.read(reader);
		macBytes=reader.readOctetString();
		bodyBlock.read(reader);
		keyBytes=reader.readBitString();
		reader.exitSequence();
		ivBytes=reader.readOctetString();
	}
}

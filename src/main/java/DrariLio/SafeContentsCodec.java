/*
 * Encodes and decodes one PKCS#12 safe bag, a DER SEQUENCE (tag 48) made of a bag-type object
 * identifier, the bag contents and an optional attribute SET (tag 49). On decode, the identifier
 * selects the parser for key bag, shrouded key bag or certificate bag contents. Attributes are
 * read only when bytes remain and the next tag is a SET.
 */
package DrariLio;

class SafeContentsCodec extends TlvBase {
	ContentType contentType = new ContentType();
	ContentSequence contentSequence = new ContentSequence(160);
	BagAttributes bagAttributes = new BagAttributes();
	private boolean attributesChecked = false;
	
	public SafeContentsCodec() {
		this.tag = 48;
	}
	
	@Override
	public void encode(TlvWriter writer) throws FtpException {
		TlvWriter content = new TlvWriter();
		
		contentType.write(content);
		contentSequence.write(content);
		
		if(bagAttributes.isPresent()) {
			bagAttributes.setTag(49);
			bagAttributes.write(content);
		}
		
		// The outer tag is applied only after all children are written into content, and the
		// result is then copied to the caller's writer.
		content.writeTag(this.tag);
		writer.write(content.toBytes());
	}

	@Override
	protected int decodeContent(byte[] buffer, int offset) {
		offset = contentType.read(buffer, offset);
		
		// An invalid identifier ends decoding right after it, and the contents are not read.
		if(!contentType.valid)
			return offset;
		
		// the bag parser is chosen by the content type identifier
		if(contentType.oid.equals("1.2.840.113549.1.12.10.1.2")) {
			offset = contentSequence.read(buffer, offset, new ShroudedKeyParser());
			
			if(!contentType.valid)
				return offset;
		}
		else if(contentType.oid.equals("1.2.840.113549.1.12.10.1.3")) {
			offset = contentSequence.read(buffer, offset, new CertBagParser());
			
			if(!contentType.valid)
				return offset;
		}
		else if(contentType.oid.equals("1.2.840.113549.1.12.10.1.1")) {
			offset = contentSequence.read(buffer, offset, new PrivateKeyInfo());
			
			if(!contentType.valid)
				return offset;
		}
		else
			throw new FtpException(224, "Unrecognized Content-Type object identifier " + contentType.oid);
			
		// Attributes are looked at only when bytes remain. Because checkAttributes runs once per
		// instance, a reused codec keeps its first presence decision.
		if(offset < buffer.length) {
			if(!attributesChecked)
				checkAttributes(buffer, offset);
			
			if(bagAttributes.isPresent())
				offset = bagAttributes.read(buffer, offset);
		}
		
		return decodeEnd(buffer, offset);
	}
		
	private void checkAttributes(byte[] buffer, int offset) {
		// Peeks at the next tag without advancing the offset; a SET marks the attributes as
		// present.
		if(peekTag(buffer, offset) == 49)
			bagAttributes.setPresent(true);
		else
			bagAttributes.setPresent(false);
		
		attributesChecked = true;
	}
}

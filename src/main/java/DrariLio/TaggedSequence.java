/*
 * Represents a sequence with tag 0x30: a first field plus optional fields tagged 128 and 129.
 * encode writes the present fields in that order into a separate writer, wraps that body with the
 * sequence tag and copies it out, and decodeContent reads the fields back in the same order.
 */
package DrariLio;

class TaggedSequence extends TlvBase {

	TlvField first = new TlvField();
	TlvField optional128; // context-specific, primitive, tag=0
	TlvField optional129; // context-specific, primitive, tag=1

	public TaggedSequence () {
		tag = 0x30;
	}

	@Override
	public void encode (TlvWriter wr) throws FtpException {
		TlvWriter bodyWr = new TlvWriter();
		first.encode(bodyWr);
		if (optional128 != null) {
			optional128.setTag(128);
			optional128.encode(bodyWr);
		}
		if (optional129 != null) {
			optional129.setTag(129);
			optional129.encode(bodyWr);
		}
		bodyWr.wrapWithTag(tag);
		wr.write(bodyWr.toByteArray());
	}

	@Override
	protected int decodeContent (byte[] ary, int startIdx) {
		int idx = startIdx;
		// If the first field is missing or carries another tag, the default TlvField stays in
		// place and decoding goes on.
		if (hasMoreData(ary, idx)) {
			int n = peekTag(ary, idx);
			if (n == 0x02) {
				idx = first.decode(ary, idx);
			}
		}
		if (hasMoreData(ary, idx)) {
			int n = peekTag(ary, idx);
			if (n == 128) {
				optional128 = new TlvField();
				optional128.setTag(128);
				idx = optional128.decode(ary, idx);
			}
		}
		if (hasMoreData(ary, idx)) {
			int n = peekTag(ary, idx);
			if (n == 129) {
				optional129 = new TlvField();
				optional129.setTag(129);
				idx = optional129.decode(ary, idx);
			}
		}
		return decodeEnd(ary, idx);
	}

}

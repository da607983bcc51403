package DrariLio;

/**
 * A frame of FrameDecoder's stream: a 4-byte header (kind, then the payload length in 3 bytes,
 * big-endian) and the payload. bytes holds the whole frame, header included.
 */
class Frame {
	final int kind;
	final int length;
	final byte[] bytes;

	Frame(int kind, byte[] bytes) {
		this.kind = kind;
		this.length = bytes.length;
		this.bytes = bytes;
	}

	private Frame(int kind, int length) {
		this.kind = kind;
		this.length = length;
		this.bytes = null;
	}

	/**
	 * Reads the header at the start of data: the frame's kind and total length. A positive
	 * expectedLength is the total length already known to the caller.
	 */
	static Frame decode(byte[] data, long expectedLength) {
		int kind = data[0] & 0xFF;
		if (expectedLength > 0) {
			return new Frame(kind, (int) expectedLength);
		}
		return new Frame(kind, 4 + StringUtils.readInt(data, 1, 3));
	}
}

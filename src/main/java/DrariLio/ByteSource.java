package DrariLio;

/**
 * Passes the bytes pushed into it on to its sink.
 */
class ByteSource {
	private ByteSink sink;

	void setSink(ByteSink sink) {
		this.sink = sink;
	}

	void push(byte[] buffer, int offset, int count) {
		sink.write(buffer, offset, count);
	}
}

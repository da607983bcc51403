package DrariLio;

/**
 * Receives bytes pushed through a ByteSource.
 */
interface ByteSink {
	void write(byte[] buffer, int offset, int count);
}

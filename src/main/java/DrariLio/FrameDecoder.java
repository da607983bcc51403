package DrariLio;

import java.io.ByteArrayOutputStream;

/**
 * Incrementally decodes frames from a byte stream.
 */
final class FrameDecoder {

    /**
     * Byte source used for producing complete frames.
     */
    private final ByteSource source;

    /**
     * Buffer used to store intermediate results.
     */
    private final ByteArrayOutputStream buffer;

    /**
     * The expected data length for the current frame.
     */
    private long expectedLength;

    /**
     * Creates a new instance.
     * @param source the byte source used for producing complete frames
     */
    public FrameDecoder(ByteSource source) {
        this.buffer = new ByteArrayOutputStream();
        this.expectedLength = 0L;

        this.source = source;
        this.source.setSink(new BufferSink(buffer));
    }

    /**
     * Sets the expected length for the current frame.
     * @param expectedLength the expected data length for the current frame
     */
    public void setExpectedLength(long expectedLength) {
        this.expectedLength = expectedLength;
    }

    /**
     * Pushes data through the decoder.
     * @param buffer the byte buffer containing data
     * @param offset the offset to start at
     * @param count the number of bytes to use
     */
    public void feed(byte[] buffer, int offset, int count) {
        this.source.push(buffer, offset, count);
    }

    /**
     * Gets the next frame available, or null if no complete frame exists yet.
     * @return the next frame available or null if none is available
     */
    public Frame nextFrame() throws Exception {
        if (buffer.size() < 4) {
            return null;
        }

        byte[] bytes = buffer.toByteArray();
        Frame flatFrame = Frame.decode(bytes, this.expectedLength);
        int length = flatFrame.length;
        int remaining = (bytes.length - length);

        if (remaining < 0) {
            return null;
        }

        // Read the frame
        byte[] payload = new byte[length];
        System.arraycopy(bytes, 0, payload, 0, length);
        Frame frame = new Frame(flatFrame.kind, payload);

        // Shift the remaining data
        buffer.reset();
        buffer.write(bytes, length, remaining);

        return frame;
    }

    /**
     * Sink that writes data directly to the buffer.
     */
    class BufferSink implements ByteSink {

        /**
         * The data buffer.
         */
        private ByteArrayOutputStream buffer;

        /**
         * Creates a new instance.
         * @param output the output stream wrapping the buffer
         */
        public BufferSink(ByteArrayOutputStream output) {
            this.buffer = output;
        }

        @Override
        public void write(byte[] buffer, int offset, int count) {
            this.buffer.write(buffer, offset, count);
        }
    }
}

package DrariLio;

import java.io.IOException;
import java.io.InputStream;

public class PaddedInputStream extends BaseInputStream {
    /**
     * The underlying data stream.
     */
    private final InputStream stream;
    private final Padder padding;

    /**
     * Buffer for output data.
     */
    private final ByteQueue buffer;

    /**
     * Single byte buffer used by the single-byte read.
     */
    private final byte[] singleByte;

    public PaddedInputStream(InputStream inputStream, boolean usePadding) {
        singleByte = new byte[1];
        buffer = new ByteQueue();

        if (inputStream == null) {
            throw new NullPointerException("inputStream cannot be null");
        }

        stream = inputStream;
        padding = Padder.create(usePadding);
    }

    @Override
    public int read() throws IOException {
        return (read(singleByte, 0, 1) == -1) ? -1 : singleByte[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (buffer == null) {
            throw new NullPointerException();
        }

        if (offset < 0 || offset > buffer.length ||
            length < 0 || (offset + length) > buffer.length ||
            (offset + length) < 0) {
            throw new IndexOutOfBoundsException();
        }

        if (length == 0) {
            return 0;
        }

        // Is there anything on the buffer?
        int buffered = this.buffer.available();
        if (buffered > 0) {
            int toCopy = Math.min(buffered, length);
            this.buffer.take(buffer, offset, toCopy);
            offset += toCopy;

            if (toCopy >= length) {
                return length;
            }
        }

        int needed = length - buffered;

        // Read the difference.
        int difference = paddedLength(needed);
        int blockDifference = padding.padLength(difference);

        byte[] data = new byte[blockDifference];
        int count = stream.read(data, 0, blockDifference);
        // A short read is not the end: read on to a whole block; only the source's end (-1) is padded.
        while (count > 0 && count % padding.blockSize() != 0) {
            int more = stream.read(data, count, blockDifference - count);
            if (more < 0) {
                break;
            }
            count += more;
        }

        // End of stream?
        if (count <= -1) {
            return (buffered > 0) ? buffered : -1;
        }

        // Pad the data read
        byte[] padded = (count < blockDifference) ? padding.padPartial(data, count) : padding.padFull(data, blockDifference);

        // Copy the data to the current chunk
        int amount = Math.min(padded.length, needed);
        System.arraycopy(padded, 0, buffer, offset, amount);

        // Copy any remaining bytes to the buffer
        if ((padded.length - amount) > 0) {
            this.buffer.append(padded, amount, padded.length);
        }

        return buffered + amount;
    }

    @Override
    public void close() throws IOException {
        try {
            stream.close();
        }
        finally {
            buffer.clear();
        }
    }

    private int paddedLength(int bytes) {
        int size = padding.blockSize();
        int remainder = bytes % size;
        return (remainder == 0) ? bytes : bytes + (size - remainder);
    }
}

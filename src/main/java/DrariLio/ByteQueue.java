/*
 * A growable FIFO whose live bytes are data[start..end); append writes at end and take reads from
 * start.
 */
package DrariLio;

/** A first-in first-out byte buffer. */
class ByteQueue {

    private byte[] data = new byte[64];
    private int start;
    private int end;

    int available() {
        return end - start;
    }

    /**
     * The caller must keep count within available(); take does no bounds check of its own.
     */
    void take(byte[] out, int offset, int count) {
        System.arraycopy(data, start, out, offset, count);
        start += count;
    }

    /** Appends src[from..to). */
    void append(byte[] src, int from, int to) {
        int n = to - from;
        // Grows only when the tail lacks room. For example, with 64 bytes of which 60 are live,
        // adding 10 gives max(128, 70), so a 128-byte array.
        if (end + n > data.length) {
            byte[] bigger = new byte[Math.max(data.length * 2, available() + n)];
            System.arraycopy(data, start, bigger, 0, available());
            end -= start;
            start = 0;
            data = bigger;
        }
        System.arraycopy(src, from, data, end, n);
        end += n;
    }

    void clear() {
        start = 0;
        end = 0;
    }
}

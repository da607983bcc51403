package DrariLio;

/** Zero padding to a 16-byte block, or no padding (block size 1). */
class Padder {

    private final int blockSize;

    private Padder(int blockSize) {
        this.blockSize = blockSize;
    }

    static Padder create(boolean usePadding) {
        return new Padder(usePadding ? 16 : 1);
    }

    int blockSize() {
        return blockSize;
    }

    /** How many bytes to read for length bytes of output. */
    int padLength(int length) {
        return length;
    }

    /** The first count bytes, zero padded to a whole block. */
    byte[] padPartial(byte[] data, int count) {
        int padded = (count + blockSize - 1) / blockSize * blockSize;
        return java.util.Arrays.copyOf(data, padded);
    }

    byte[] padFull(byte[] data, int length) {
        return java.util.Arrays.copyOf(data, length);
    }
}

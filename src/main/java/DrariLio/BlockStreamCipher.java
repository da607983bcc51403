package DrariLio;

/**
 * Decrypts with a 64-bit block cipher in mode 1 (ECB), 2 (CBC), 3 (CFB) or 4 (OFB). The subclass's
 * generateBlock() transforms block in place: forwards in CFB and OFB, backwards in ECB and CBC.
 */
abstract class BlockStreamCipher {

    protected boolean keySet;
    protected boolean ivSet;
    protected int mode = 3;
    protected byte[] block;
    private final int blockSize;
    private final byte[] feedback;
    private int used;

    /**
     * @param readAhead the read-ahead sizes of a stream reader on top; the in-place decryption here does not use them.
     */
    BlockStreamCipher(byte[] iv, int blockSize, int ivSize, int readAhead, int internalBlockSize, int internalReadAhead) {
        this.blockSize = blockSize;
        this.block = new byte[blockSize];
        this.feedback = new byte[blockSize];
        if (iv != null) {
            System.arraycopy(iv, 0, feedback, 0, Math.min(ivSize, iv.length));
        }
        used = blockSize;
    }

    protected abstract void generateBlock() throws Exception;

    void setMode(int mode) {
        this.mode = mode;
    }

    /** Decrypts data in place; ECB and CBC take whole blocks. */
    void decrypt(byte[] data, int offset, int length) throws Exception {
        if (!keySet || !ivSet) {
            throw new ApplicationException("The key and IV must be set.");
        }
        if (mode == 1 || mode == 2) {
            for (int i = offset; i + blockSize <= offset + length; i += blockSize) {
                System.arraycopy(data, i, block, 0, blockSize);
                generateBlock();
                for (int j = 0; j < blockSize; j++) {
                    byte c = data[i + j];
                    data[i + j] = (byte) (block[j] ^ (mode == 2 ? feedback[j] : 0));
                    feedback[j] = c;
                }
            }
            return;
        }
        for (int i = offset; i < offset + length; i++) {
            if (used == blockSize) {
                System.arraycopy(feedback, 0, block, 0, blockSize);
                generateBlock();
                System.arraycopy(block, 0, feedback, 0, blockSize);
                used = 0;
            }
            byte c = data[i];
            data[i] ^= feedback[used];
            if (mode == 3) {
                feedback[used] = c;
            }
            used++;
        }
    }
}

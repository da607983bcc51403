package DrariLio;

/** A keystream cipher: generateBlock() fills block with the next keystream block, XORed over the data. */
abstract class StreamCipherBase {

    protected boolean counterSet;
    protected boolean keySet;
    protected boolean ivSet;
    protected byte[] block;
    private int used;

    /**
     * @param readAhead the read-ahead sizes of a stream reader on top; the in-place crypt here does not use them.
     */
    StreamCipherBase(byte[] iv, int blockSize, int ivSize, int readAhead, int internalBlockSize, int internalReadAhead) {
        block = new byte[blockSize];
        used = blockSize;
    }

    protected abstract void generateBlock() throws Exception;

    /** Encrypts or decrypts data in place. */
    void crypt(byte[] data, int offset, int length) throws Exception {
        if (!keySet || !ivSet || !counterSet) {
            throw new ApplicationException("The key, nonce and counter must be set.");
        }
        for (int i = offset; i < offset + length; i++) {
            if (used == block.length) {
                generateBlock();
                used = 0;
            }
            data[i] ^= block[used++];
        }
    }
}

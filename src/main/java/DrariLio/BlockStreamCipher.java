package DrariLio;

/**
 * The base of a 64-bit block cipher: the subclass's generateBlock() transforms block in place, forwards in
 * mode 3 (CFB, the mode here) and 4 (OFB), backwards in the others.
 */
abstract class BlockStreamCipher {

    protected boolean keySet;
    protected boolean ivSet;
    protected int mode = 3;
    protected byte[] block;

    /**
     * @param readAhead the read-ahead sizes of a stream reader on top; nothing here uses them, nor the IV.
     */
    BlockStreamCipher(byte[] iv, int blockSize, int ivSize, int readAhead, int internalBlockSize, int internalReadAhead) {
        this.block = new byte[blockSize];
    }

    protected abstract void generateBlock() throws Exception;
}

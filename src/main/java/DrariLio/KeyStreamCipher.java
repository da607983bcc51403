/*
 * Runs a block cipher over each block for the block-stream base, using a key schedule expanded
 * once in the constructor.
 */
package DrariLio;

class KeyStreamCipher extends BlockStreamCipher {
	private int[] keySchedule = new int[16];
	private byte[] keyBytes = new byte[16];
	private int rounds;

	KeyStreamCipher(byte[] key, byte[] nonce, int readAhead, int internalBlockSize, int internalReadAhead) {
		super(nonce, 8, 8, readAhead, internalBlockSize, internalReadAhead);

		this.rounds = BlockCipherCore.expandKey(key, keySchedule, keyBytes);

		this.keySet = true;
		this.ivSet = true;
	}

	@Override
	protected void generateBlock() throws Exception {

		// Modes 3 and 4 use the forward transform, and every other mode uses the inverse.
		if (this.mode == 4 || this.mode == 3) {
			BlockCipherCore.transform(this.block, keySchedule, keyBytes, rounds);
		} else {
			BlockCipherCore.inverseTransform(this.block, keySchedule, keyBytes, rounds);
		}
	}
}

/*
 * Produces keystream blocks for the stream-cipher base by passing each block to an engine set up
 * once with key, nonce, counter and rounds.
 */
package DrariLio;

class CtrStreamCipher extends StreamCipherBase {
	private KeystreamEngine cipherEngine = new KeystreamEngine();

	CtrStreamCipher(byte[] key, byte[] nonce, int readAhead, int internalBlockSize, long counter, int rounds) {
		super(nonce, 64, 64, readAhead, internalBlockSize, 64);

		cipherEngine.init(key, nonce, counter, rounds);

		// The engine already holds key, nonce and counter, so all three flags are set here.
		this.counterSet = true;
		this.keySet = true;
		this.ivSet = true;
	}

	@Override
	protected void generateBlock() throws Exception {
		cipherEngine.nextBlock(this.block);
	}
}

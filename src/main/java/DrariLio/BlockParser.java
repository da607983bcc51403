package DrariLio;

import java.util.Arrays;

/**
 * Feeds a byte stream to process() in blocks of the size last asked for with expect(); expect(0)
 * ends the parse. Bytes of a block split across feeds are held until the block is complete.
 */
abstract class BlockParser {
	private int expected;
	private byte[] block = new byte[0];
	private int filled;

	void expect(int count) {
		expected = count;
	}

	public abstract void process(byte[] data, int pos, int len);

	/** Feeds len bytes at off; returns the count used (less than len once the parse ends). */
	int feed(byte[] data, int off, int len) {
		int used = 0;
		while (expected > 0 && used < len) {
			int n = expected;
			if (filled == 0 && len - used >= n) {
				used += n;
				process(data, off + used - n, n);
				continue;
			}
			if (block.length < n) {
				block = Arrays.copyOf(block, n);
			}
			int take = Math.min(n - filled, len - used);
			System.arraycopy(data, off + used, block, filled, take);
			filled += take;
			used += take;
			if (filled == n) {
				filled = 0;
				process(block, 0, n);
			}
		}
		return used;
	}
}

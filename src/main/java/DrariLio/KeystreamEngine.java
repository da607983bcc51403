/*
 * Generates ChaCha keystream one 64-byte block at a time. init lays out the 16-word state from the
 * key, nonce and counter. Each nextBlock runs the rounds on a copy of the state, adds the state
 * back and advances the counter, so init must come before the first block.
 */
package DrariLio;

/** ChaCha with a 64-bit nonce and a 64-bit block counter (the original layout), any even round count. */
class KeystreamEngine {

    private final int[] state = new int[16];
    private int rounds;

    void init(byte[] key, byte[] nonce, long counter, int rounds) {
        this.rounds = rounds;
        state[0] = 0x61707865;
        // The constant words differ for a 32-byte key and for any other length.
        state[1] = key.length == 32 ? 0x3320646e : 0x3120646e;
        state[2] = key.length == 32 ? 0x79622d32 : 0x79622d36;
        state[3] = 0x6b206574;
        for (int i = 0; i < 8; i++) {
            // The modulo repeats a 16-byte key: word 4 reads offset 0 again, so both key halves
            // are equal.
            state[4 + i] = le(key, (i * 4) % key.length);
        }
        // The counter is split into two words, low word first.
        state[12] = (int) counter;
        state[13] = (int) (counter >>> 32);
        state[14] = le(nonce, 0);
        state[15] = le(nonce, 4);
    }

    private static int le(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    private static void quarter(int[] x, int a, int b, int c, int d) {
        x[a] += x[b];
        x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
        x[c] += x[d];
        x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
        x[a] += x[b];
        x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
        x[c] += x[d];
        x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
    }

    /** Writes the next 64 keystream bytes and advances the counter. */
    void nextBlock(byte[] out) {
        // Works on a copy so that state keeps the input words for the addition below.
        int[] x = state.clone();
        // Each pass does a column round and a diagonal round, so 20 rounds take 10 passes.
        for (int i = 0; i < rounds; i += 2) {
            quarter(x, 0, 4, 8, 12);
            quarter(x, 1, 5, 9, 13);
            quarter(x, 2, 6, 10, 14);
            quarter(x, 3, 7, 11, 15);
            quarter(x, 0, 5, 10, 15);
            quarter(x, 1, 6, 11, 12);
            quarter(x, 2, 7, 8, 13);
            quarter(x, 3, 4, 9, 14);
        }
        for (int i = 0; i < 16; i++) {
            int v = x[i] + state[i];
            // Output words are written little-endian.
            out[4 * i] = (byte) v;
            out[4 * i + 1] = (byte) (v >>> 8);
            out[4 * i + 2] = (byte) (v >>> 16);
            out[4 * i + 3] = (byte) (v >>> 24);
        }
        // When the low word wraps to 0, the carry goes into the high word.
        if (++state[12] == 0) {
            state[13]++;
        }
    }
}

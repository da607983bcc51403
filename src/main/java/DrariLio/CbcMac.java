package DrariLio;

/** CBC-MAC with a zero IV over the cipher's ECB encryption, zero padding the last block. */
class CbcMac {

    private final SymmetricAlgorithm cipher;
    private BlockCipher ecb;
    private final byte[] state = new byte[16];
    private final byte[] pending = new byte[16];
    private int count;

    CbcMac(SymmetricAlgorithm cipher, byte[] key) {
        this.cipher = cipher;
        cipher.setKey(key);
        cipher.setMode(1);
        cipher.setPadding(1);
    }

    void init() throws ApplicationException {
        ecb = cipher.createEncryptor();
        java.util.Arrays.fill(state, (byte) 0);
        count = 0;
    }

    void update(byte b) throws ApplicationException {
        pending[count++] = b;
        if (count == 16) {
            for (int i = 0; i < 16; i++) {
                state[i] ^= pending[i];
            }
            try {
                ecb.update(state, 0, 16, state, 0);
            } catch (Exception e) {
                throw new ApplicationException(e.toString());
            }
            count = 0;
        }
    }

    /** Adds data; the output arguments are unused (a MAC has no output until it finishes). */
    void update(byte[] data, int offset, int length, byte[] out, int outOffset) throws ApplicationException {
        for (int i = 0; i < length; i++) {
            update(data[offset + i]);
        }
    }

    /** Adds the last data and zero pads it to a whole block. */
    void finish(byte[] data, int offset, int length) throws ApplicationException {
        update(data, offset, length, null, 0);
        while (count != 0) {
            update((byte) 0);
        }
    }

    byte[] getMac() {
        return state.clone();
    }
}

package DrariLio;

import org.bouncycastle.crypto.engines.CAST5Engine;

/** CAST-128 (RFC 2144) rounds on a key schedule of 16 masking and 16 rotation keys; the S-boxes are BC's. */
class BlockCipherCore extends CAST5Engine {

    private static final BlockCipherCore BOXES = new BlockCipherCore();

    /** Fills the schedule from the key and returns the number of rounds (12 for keys up to 80 bits). */
    static int expandKey(byte[] key, int[] masking, byte[] rotation) {
        BlockCipherCore c = new BlockCipherCore();
        c.setKey(key);
        for (int i = 0; i < 16; i++) {
            masking[i] = c._Km[i + 1];
            rotation[i] = (byte) c._Kr[i + 1];
        }
        return key.length <= 10 ? 12 : 16;
    }

    private static int round(int i, int d, int[] masking, byte[] rotation) {
        int km = masking[i - 1];
        int kr = rotation[i - 1] & 0x1f;
        switch (i % 3) {
            case 1:
                return BOXES.F1(d, km, kr);
            case 2:
                return BOXES.F2(d, km, kr);
            default:
                return BOXES.F3(d, km, kr);
        }
    }

    /** Encrypts the 8-byte block in place. */
    static void transform(byte[] block, int[] masking, byte[] rotation, int rounds) {
        int l = BOXES.BytesTo32bits(block, 0);
        int r = BOXES.BytesTo32bits(block, 4);
        for (int i = 1; i <= rounds; i++) {
            int t = l;
            l = r;
            r = t ^ round(i, r, masking, rotation);
        }
        BOXES.Bits32ToBytes(r, block, 0);
        BOXES.Bits32ToBytes(l, block, 4);
    }

    /** Decrypts the 8-byte block in place. */
    static void inverseTransform(byte[] block, int[] masking, byte[] rotation, int rounds) {
        int l = BOXES.BytesTo32bits(block, 0);
        int r = BOXES.BytesTo32bits(block, 4);
        for (int i = rounds; i >= 1; i--) {
            int t = l;
            l = r;
            r = t ^ round(i, r, masking, rotation);
        }
        BOXES.Bits32ToBytes(r, block, 0);
        BOXES.Bits32ToBytes(l, block, 4);
    }
}

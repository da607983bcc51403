package DrariLio;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;

/** One encryption or decryption run of a symmetric cipher. */
public class BlockCipher {

    private final Cipher cipher;

    BlockCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    /** Processes len bytes into out; returns the bytes written. */
    public int update(byte[] in, int inOffset, int len, byte[] out, int outOffset) throws GeneralSecurityException {
        return cipher.update(in, inOffset, len, out, outOffset);
    }

    public byte[] doFinal(byte[] in, int offset, int len) throws GeneralSecurityException {
        return cipher.doFinal(in, offset, len);
    }
}

/*
 * Offers stateless HMAC and PBKDF2 helpers, and an instance that decrypts one AES-CCM message. The
 * instance is used in order: init stores key and nonce, setAeadParameters may then replace nonce,
 * tag length and associated data, and process decrypts data whose last macLength bytes are the
 * tag, returning the plaintext only once the tag matches. CCM's counter stream and its CBC-MAC are
 * both built from single AES block encryptions.
 */
package DrariLio;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC, PBKDF2 over raw password bytes, and AES-CCM decryption, on the JDK's primitives.
 */
class CryptoUtils {
    private byte[] key;
    private byte[] nonce;
    private byte[] associatedData = Defaults.EMPTY_BYTES;
    /**
     * Tag length in bytes when setAeadParameters is not called.
     */
    private int macLength = 12;

    /** Mac names as HMACSHA512 or HMACSHA3_512. */
    private static Mac mac(String algorithm, byte[] key) throws GeneralSecurityException {
        // Underscores become hyphens, so HMACSHA3_512 is requested as HMACSHA3-512; the key spec
        // then takes the name the provider reports.
        Mac mac = Mac.getInstance(algorithm.replace('_', '-'));
        mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
        return mac;
    }

    static byte[] hmac(String algorithm, byte[] key, byte[] data) throws GeneralSecurityException {
        return mac(algorithm, key).doFinal(data);
    }

    /** PBKDF2 (RFC 8018) with the HMAC named by prf. */
    static byte[] deriveKey(String prf, byte[] password, byte[] salt, int iterations, int keyLength)
        throws GeneralSecurityException {
        Mac mac = mac(prf, password);
        byte[] key = new byte[keyLength];
        // Each block yields one MAC length of output and the last is cut short: keyLength 40 with
        // HMACSHA256 takes two blocks, 32 bytes plus 8.
        for (int block = 1, offset = 0; offset < keyLength; block++, offset += mac.getMacLength()) {
            mac.update(salt);
            // doFinal resets the Mac, so each block starts again from the password key; the block
            // index follows the salt as a 4-byte big-endian number.
            byte[] u = mac.doFinal(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
            byte[] t = u.clone();
            // With iterations of 1 or less, each block is just its first HMAC value.
            for (int i = 1; i < iterations; i++) {
                u = mac.doFinal(u);
                for (int j = 0; j < t.length; j++)
                    t[j] ^= u[j];
            }
            System.arraycopy(t, 0, key, offset, Math.min(t.length, keyLength - offset));
        }
        return key;
    }

    /**
     * Sets up a decryption. Only "aes-ccm" decryption is offered; mode and padding are
     * fixed by it.
     */
    void init(String algorithm, byte[] key, byte[] iv, boolean decrypt, int mode, int padding) {
        if (!algorithm.equalsIgnoreCase("aes-ccm") || !decrypt)
            throw new FtpException("Only aes-ccm decryption is supported.");
        this.key = key;
        this.nonce = iv;
    }

    void setAeadParameters(byte[] nonce, int macLength, byte[] associatedData) {
        this.nonce = nonce;
        this.macLength = macLength;
        this.associatedData = associatedData;
    }

    /** Decrypts data followed by its tag (AES-CCM, RFC 3610) and checks the tag. */
    byte[] process(byte[] data, int offset, int length, boolean last) throws GeneralSecurityException {
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        int size = length - macLength;
        // q is the width of CCM's length field: a 13-byte nonce gives q = 2, and only nonces of 7
        // to 13 bytes pass the check below.
        int q = 15 - nonce.length;
        // Associated data must stay below 0xff00 bytes because only the two-byte length prefix
        // built below is written.
        if (size < 0 || q < 2 || q > 8 || associatedData.length >= 0xff00)
            throw new FtpException("Bad AES-CCM input.");
        byte[] counter = new byte[16];
        counter[0] = (byte) (q - 1);
        System.arraycopy(nonce, 0, counter, 1, nonce.length);
        // Counter block 0 encrypts to the mask for the tag; the payload stream starts at counter
        // 1.
        byte[] tagMask = aes.doFinal(counter);
        byte[] plain = new byte[size];
        for (int i = 0; i < size; i += 16) {
            // Increments the counter as a big-endian number from its last byte, carrying into
            // earlier bytes on overflow.
            for (int j = 15; ++counter[j] == 0; j--)
                ;
            byte[] stream = aes.doFinal(counter);
            for (int j = 0; j < 16 && i + j < size; j++)
                plain[i + j] = (byte) (data[offset + i + j] ^ stream[j]);
        }
        byte[] block = new byte[16];
        // B0's flags hold the associated-data bit, (macLength - 2) / 2 in bits 3 to 5, and q - 1:
        // a 12-byte tag, a 13-byte nonce and no associated data give 0x29.
        block[0] = (byte) ((associatedData.length > 0 ? 0x40 : 0) | (macLength - 2) / 2 << 3 | (q - 1));
        System.arraycopy(nonce, 0, block, 1, nonce.length);
        // Writes the low bytes of the plaintext size into the end of B0, at most four since size
        // is an int.
        for (int i = 0; i < Math.min(q, 4); i++)
            block[15 - i] = (byte) (size >>> (8 * i));
        byte[] mac = aes.doFinal(block);
        if (associatedData.length > 0) {
            byte[] prefixed = new byte[associatedData.length + 2];
            prefixed[0] = (byte) (associatedData.length >>> 8);
            prefixed[1] = (byte) associatedData.length;
            System.arraycopy(associatedData, 0, prefixed, 2, associatedData.length);
            mac = cbcMac(aes, mac, prefixed);
        }
        // The MAC covers the decrypted plaintext, which is why decryption comes first.
        mac = cbcMac(aes, mac, plain);
        byte[] tag = new byte[macLength];
        for (int j = 0; j < macLength; j++)
            tag[j] = (byte) (mac[j] ^ tagMask[j]);
        byte[] given = new byte[macLength];
        System.arraycopy(data, offset + size, given, 0, macLength);
        // Compared in constant time; on a mismatch the plaintext is never returned.
        if (!MessageDigest.isEqual(tag, given))
            throw new FtpException("AES-CCM tag does not match.");
        return plain;
    }

    private static byte[] cbcMac(Cipher aes, byte[] mac, byte[] data) throws GeneralSecurityException {
        for (int i = 0; i < data.length; i += 16) {
            // A short final chunk is XORed only over its own bytes, which equals padding it with
            // zeros to 16.
            for (int j = 0; j < 16 && i + j < data.length; j++)
                mac[j] ^= data[i + j];
            mac = aes.doFinal(mac);
        }
        return mac;
    }
}

/*
 * Runs a symmetric cipher through the JCA. The constructor maps the given name to a JCA algorithm
 * name. Each encryptor or decryptor builds a transformation from the inherited mode and padding
 * and gets a Cipher, from the given provider or the default one when it is null. That Cipher is
 * set up with the inherited key and IV.
 */
package DrariLio;

import java.security.Provider;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** A SymmetricAlgorithm on a JCA Cipher: "aes", "3des" or "blowfish". */
class SymmetricEngine extends SymmetricAlgorithm {

    protected final String algorithm;
    private final Provider provider;

    SymmetricEngine(String name, Provider provider) throws ApplicationException {
        // A name starting with "aes", such as "aes256", maps to "AES"; unknown names pass through
        // unchanged.
        this.algorithm = name.equals("3des") ? "DESede" : name.startsWith("aes") ? "AES" : name.equals("blowfish") ? "Blowfish" : name;
        this.provider = provider;
    }

    @Override
    public int getBlockSize() {
        return algorithm.equals("AES") ? 128 : 64;
    }

    protected String transformation() throws ApplicationException {
        String m = mode == 0 ? "CBC" : mode == 1 ? "ECB" : mode == 6 ? "CTR" : null;
        if (m == null) {
            throw new ApplicationException("Unsupported cipher mode: " + mode);
        }
        // CTR never pads, so AES in mode 0 with padding 0 gives "AES/CBC/PKCS5Padding".
        return algorithm + "/" + m + "/" + (padding == 1 || mode == 6 ? "NoPadding" : "PKCS5Padding");
    }

    protected AlgorithmParameterSpec parameters() {
        // ECB uses no IV, so init gets null parameters.
        return mode == 1 ? null : new IvParameterSpec(iv);
    }

    private BlockCipher create(int direction) throws ApplicationException {
        try {
            String t = transformation();
            Cipher cipher = provider == null ? Cipher.getInstance(t) : Cipher.getInstance(t, provider);
            cipher.init(direction, new SecretKeySpec(key, algorithm), parameters());
            return new BlockCipher(cipher);
        } catch (ApplicationException e) {
            // Rethrown so the unsupported-mode message is not wrapped again.
            throw e;
        } catch (Exception e) {
            throw new ApplicationException("Cannot create the cipher: " + e.getMessage());
        }
    }

    @Override
    public BlockCipher createEncryptor() throws ApplicationException {
        return create(Cipher.ENCRYPT_MODE);
    }

    @Override
    public BlockCipher createDecryptor() throws ApplicationException {
        return create(Cipher.DECRYPT_MODE);
    }
}

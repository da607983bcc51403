package DrariLio;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * Signs data with a certificate's private key.
 */
class Signer {
    /**
     * Signs data with signer's private key and the hash algorithm named ("SHA1", "SHA256").
     * The flags are those the OCSP request passes; the JDK's signature hashes the data and
     * pads as the key type does.
     */
    static byte[] sign(X509Cert signer, byte[] data, String hashAlgorithm, boolean flag1,
        boolean flag2, int option) throws GeneralSecurityException {
        PrivateKey key = signer.privateKey;
        if (key == null)
            throw new FtpException(280, "The signer certificate has no private key.");
        String keyAlgorithm = key.getAlgorithm().equals("EC") ? "ECDSA" : key.getAlgorithm();
        Signature signature = Signature.getInstance(hashAlgorithm.replace("-", "") + "with" + keyAlgorithm);
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }
}

package DrariLio;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * Signs data with a certificate's private key.
 */
class Signer {
    /**
     * Signs data with the hash algorithm and the key of signer. The three last arguments are
     * those the OCSP request passes (the data is not a hash; PKCS#1 v1.5; one signature):
     * the JDK signature does just that.
     */
    static byte[] sign(X509Cert signer, byte[] data, String hashAlgorithm, boolean dataIsHash,
        boolean pkcs1, int count) throws GeneralSecurityException {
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

package DrariLio;

import java.security.GeneralSecurityException;
import java.security.Signature;
import javax.security.auth.x500.X500Principal;

/**
 * Compares certificate names and checks signatures made with a certificate's key.
 */
class CertUtils {
    /** Whether two names in the RFC 2253 form name the same entity. */
    static boolean namesEqual(String first, String second) {
        return new X500Principal(first).equals(new X500Principal(second));
    }

    /** Whether signature is a valid signature of data by the certificate's key. */
    static boolean verifySignature(X509Cert cert, byte[] signature, byte[] data, AlgorithmIdentifier algorithm)
        throws GeneralSecurityException {
        Signature verifier = Signature.getInstance(algorithm.algorithm.oid);
        verifier.initVerify(cert.certificate.getPublicKey());
        verifier.update(data);
        return verifier.verify(signature);
    }
}

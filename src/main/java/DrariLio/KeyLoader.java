/*
 * Turns PEM private-key text into a JCA PrivateKey stored in a PrivateKeyStore.
 */
package DrariLio;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * Loads private keys from PEM text.
 */
class KeyLoader {
    /** Loads a PKCS#8 "PRIVATE KEY" PEM into store. */
    static void loadPrivateKey(PrivateKeyStore store, String pem) {
        // Strips every dashed BEGIN/END marker; the MIME decoder then skips line breaks in the
        // base64 body.
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        PrivateKeyInfo info = new PrivateKeyInfo();
        info.decode(der);
        // The PKCS#8 structure is parsed only to learn the key's algorithm OID; the JCA factory
        // then decodes the same bytes again.
        String oid = info.keyAlgorithm.algorithm.oid;
        String algorithm;
        switch (oid) {
            case "1.2.840.113549.1.1.1": algorithm = "RSA"; break;
            case "1.2.840.10045.2.1": algorithm = "EC"; break;
            case "1.2.840.10040.4.1": algorithm = "DSA"; break;
            case "1.3.101.112": algorithm = "Ed25519"; break;
            // Any OID outside these four stops loading with an exception.
            default: throw new FtpException("Unknown private key algorithm " + oid);
        }
        try {
            store.privateKey = KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (GeneralSecurityException e) {
            throw new FtpException(e);
        }
    }
}

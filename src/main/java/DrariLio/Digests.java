package DrariLio;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * Hashes data with a hash algorithm named as HashAlgorithms names it.
 */
class Digests {
    static byte[] hash(String algorithm, byte[] data) throws GeneralSecurityException {
        return MessageDigest.getInstance(HashAlgorithms.toOid(algorithm)).digest(data);
    }

    /** Hashes the bits of a BIT STRING, such as a public key. */
    static byte[] hash(String algorithm, TlvField bitString) throws GeneralSecurityException {
        return hash(algorithm, new DerReader(bitString.getEncoded()).readBitString());
    }
}

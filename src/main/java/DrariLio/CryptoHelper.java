/*
 * Provides the cryptography of an SSH key exchange. An instance holds a running hash and an RSA
 * public key: setAlgorithm chooses the hash, update feeds it and doFinal returns it, while
 * setPublicKey must come before verify checks a signature against a digest. The static methods
 * make ephemeral key pairs and shared secrets for finite-field DH, ECDH on three NIST curves and
 * X25519, and ML-KEM, drawing randomness from one SecureRandom. Hash names pass through jcaHash
 * before the JCA sees them.
 */
package DrariLio;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.XECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.NamedParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.XECPublicKeySpec;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.kems.MLKEMExtractor;
import org.bouncycastle.crypto.params.MLKEMKeyGenerationParameters;
import org.bouncycastle.crypto.generators.MLKEMKeyPairGenerator;
import org.bouncycastle.crypto.params.MLKEMParameters;
import org.bouncycastle.crypto.params.MLKEMPrivateKeyParameters;
import org.bouncycastle.crypto.params.MLKEMPublicKeyParameters;

/**
 * Key agreement (DH, ECDH, X25519, ML-KEM), hashing and RSA digest verification for the SSH transport.
 */
class CryptoHelper {

    /**
     * One generator shared by the DH exponents and ML-KEM key generation.
     */
    static final SecureRandom RANDOM = new SecureRandom();

    /** An ECDH key pair; curve 0 = P-256, 1 = P-384, 2 = P-521, 5 = X25519. */
    static class EcdhKeyPair {
        int curve;
        /**
         * The key as sent to the peer: 32 little-endian bytes of u for X25519, the uncompressed
         * SEC1 point for the NIST curves.
         */
        byte[] publicKey;
        KeyPair keys;

        /** The public key as an SEC1 point (uncompressed unless asked). */
        byte[] getEncodedPoint(boolean compressed) {
            ECPoint w = ((ECPublicKey) keys.getPublic()).getW();
            // Rounds the field size up to whole bytes, e.g. (521 + 7) / 8 = 66 for P-521, so an
            // uncompressed P-521 point is 1 + 2 * 66 = 133 bytes.
            int size = (((ECPublicKey) keys.getPublic()).getParams().getCurve().getField().getFieldSize() + 7) / 8;
            byte[] out = new byte[compressed ? 1 + size : 1 + 2 * size];
            SshHostKey.fixed(w.getAffineX(), out, 1, size);
            if (compressed) {
                // A compressed point keeps only X plus a prefix of 2 for even Y or 3 for odd Y,
                // from which Y can be recovered.
                out[0] = (byte) (w.getAffineY().testBit(0) ? 3 : 2);
            } else {
                out[0] = 4;
                SshHostKey.fixed(w.getAffineY(), out, 1 + size, size);
            }
            return out;
        }
    }

    private MessageDigest md;
    private PublicKey rsaKey;

    void setAlgorithm(String name) throws ApplicationException {
        try {
            // Any lookup failure, including a name that jcaHash maps to no known digest, becomes
            // an ApplicationException naming the algorithm as given.
            md = MessageDigest.getInstance(jcaHash(name));
        } catch (Exception e) {
            throw new ApplicationException("Unsupported hash algorithm: " + name);
        }
    }

    String getAlgorithm() {
        return md == null ? null : md.getAlgorithm();
    }

    /** Adds data to the hash; last marks the final piece. */
    void update(byte[] data, boolean last) {
        md.update(data);
    }

    byte[] doFinal() {
        // MessageDigest.digest resets the hash, so the next update starts a new value with the
        // same algorithm.
        return md.digest();
    }

    void setPublicKey(RsaKeyData key) throws Exception {
        // Both numbers are read as unsigned big-endian magnitudes, so a set top bit or a leading
        // zero byte leaves them unchanged.
        rsaKey = KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(1, key.modulus), new BigInteger(1, key.exponent)));
    }

    /** Verifies a PKCS#1 v1.5 RSA signature over an already computed digest. */
    boolean verify(byte[] signature, byte[] digest, String alg) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Decrypting with the public key and PKCS#1 padding recovers the signed block;
            // comparing it with prefix plus digest checks the hash algorithm and the value
            // together.
            rsa.init(Cipher.DECRYPT_MODE, rsaKey);
            byte[] info = rsa.doFinal(signature);
            // The first prefix is used when alg maps to SHA-1, the second for every other hash.
            byte[] expected = MessageDigest.getInstance(jcaHash(alg)).getAlgorithm().equals("SHA-1")
                    ? StringUtils.hexToBytes("3021300906052b0e03021a05000414")
                    : StringUtils.hexToBytes("3031300d060960864801650304020105000420");
            byte[] full = new byte[expected.length + digest.length];
            System.arraycopy(expected, 0, full, 0, expected.length);
            System.arraycopy(digest, 0, full, expected.length, digest.length);
            return MessageDigest.isEqual(info, full);
        } catch (Exception e) {
            // Any failure, such as no key set, a malformed signature or an unknown algorithm,
            // yields false rather than an exception.
            return false;
        }
    }

    static String jcaHash(String name) {
        // Upper-cases and drops hyphens, then puts one back after SHA: "sha256" and "SHA-256" both
        // become "SHA-256", "sha1" becomes "SHA-1", and "md5" becomes "MD5".
        String n = name.toUpperCase().replace("-", "");
        return n.startsWith("SHA") ? "SHA-" + n.substring(3) : n;
    }

    static byte[] digest(String alg, byte[] data) throws Exception {
        return MessageDigest.getInstance(jcaHash(alg)).digest(data);
    }

    static EcdhKeyPair generateEcdhKeyPair(int curve) throws ApplicationException {
        try {
            EcdhKeyPair pair = new EcdhKeyPair();
            pair.curve = curve;
            if (curve == 5) {
                pair.keys = KeyPairGenerator.getInstance("X25519").generateKeyPair();
                BigInteger u = ((XECPublicKey) pair.keys.getPublic()).getU();
                // X25519 public keys travel as 32 little-endian bytes, unlike the BigInteger u the
                // JCA returns.
                pair.publicKey = littleEndian(u);
            } else {
                KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
                // Indexes 0 to 2 pick the NIST curve names; any index other than these and 5 fails
                // the array lookup and is reported by the catch below as an ApplicationException.
                gen.initialize(new ECGenParameterSpec(new String[]{"secp256r1", "secp384r1", "secp521r1"}[curve]));
                pair.keys = gen.generateKeyPair();
                pair.publicKey = pair.getEncodedPoint(false);
            }
            return pair;
        } catch (Exception e) {
            throw new ApplicationException("Cannot create the ECDH key pair: " + e.getMessage());
        }
    }

    private static byte[] littleEndian(BigInteger u) {
        // The 32-byte form is reversed into le to give the byte order X25519 uses on the wire.
        byte[] be = new byte[32];
        SshHostKey.fixed(u, be, 0, 32);
        byte[] le = new byte[32];
        for (int i = 0; i < 32; i++) {
            le[i] = be[31 - i];
        }
        return le;
    }

    /** The raw shared secret: X25519 output bytes, or the x coordinate for the NIST curves. */
    static byte[] ecdhAgree(EcdhKeyPair pair, EcdhPublicKey peer) throws ApplicationException {
        try {
            PublicKey peerKey;
            KeyAgreement agreement;
            if (pair.curve == 5) {
                byte[] be = new byte[32];
                for (int i = 0; i < 32; i++) {
                    be[i] = peer.publicKey[31 - i];
                }
                // After the peer's little-endian bytes are reversed, the top bit of the most
                // significant byte is cleared, as X25519 ignores that bit of a received u
                // coordinate.
                be[0] &= 0x7f;
                peerKey = KeyFactory.getInstance("X25519").generatePublic(
                        new XECPublicKeySpec(NamedParameterSpec.X25519, new BigInteger(1, be)));
                agreement = KeyAgreement.getInstance("X25519");
            } else {
                ECPublicKey own = (ECPublicKey) pair.keys.getPublic();
                // The peer point is read as prefix, X, Y with the prefix byte skipped, so a
                // 65-byte P-256 point gives size 32; it is built on our own curve's parameters.
                int size = (peer.publicKey.length - 1) / 2;
                ECPoint point = new ECPoint(new BigInteger(1, StringUtils.copyRange(peer.publicKey, 1, size)),
                        new BigInteger(1, StringUtils.copyRange(peer.publicKey, 1 + size, size)));
                peerKey = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, own.getParams()));
                agreement = KeyAgreement.getInstance("ECDH");
            }
            agreement.init(pair.keys.getPrivate());
            agreement.doPhase(peerKey, true);
            // Both branches end with the same single agreement phase under our private key.
            return agreement.generateSecret();
        } catch (Exception e) {
            throw new ApplicationException("ECDH key agreement failed: " + e.getMessage());
        }
    }

    /** Returns {x, y} with y = g^x mod p. */
    static BigInteger[] generateDhKeyPair(BigInteger g, BigInteger p, int bits) throws ApplicationException {
        // The group needs a modulus of at least 1024 bits and a generator strictly between 1 and
        // p.
        if (p.bitLength() < 1024 || g.compareTo(BigInteger.ONE) <= 0 || g.compareTo(p) >= 0) {
            throw new ApplicationException("Invalid Diffie-Hellman group.");
        }
        BigInteger x;
        do {
            // The exponent has at most bits - 1 and never more than 512 random bits, e.g. 512 for
            // bits = 2048 and 255 for bits = 256; values below 2 are drawn again.
            x = new BigInteger(Math.min(bits - 1, 512), RANDOM);
        } while (x.bitLength() < 2);
        return new BigInteger[]{x, g.modPow(x, p)};
    }

    static BigInteger dhAgree(BigInteger y, BigInteger x, BigInteger p, BigInteger g) throws ApplicationException {
        // The server's value must lie strictly between 1 and p - 1, which rejects 0, 1, p - 1 and
        // anything at or above p before exponentiation.
        if (y.compareTo(BigInteger.ONE) <= 0 || y.compareTo(p.subtract(BigInteger.ONE)) >= 0) {
            throw new ApplicationException("Invalid Diffie-Hellman public value from the server.");
        }
        return y.modPow(x, p);
    }

    /** Returns {private key, public key} of an ML-KEM key pair (768 or 1024). */
    static byte[][] generateKemKeyPair(int size) throws ApplicationException {
        // Only sizes 768 and 1024 map to a parameter set.
        MLKEMParameters params = size == 1024 ? MLKEMParameters.ml_kem_1024
                : size == 768 ? MLKEMParameters.ml_kem_768 : null;
        if (params == null) {
            throw new ApplicationException("Unsupported ML-KEM size: " + size);
        }
        MLKEMKeyPairGenerator gen = new MLKEMKeyPairGenerator();
        gen.init(new MLKEMKeyGenerationParameters(RANDOM, params));
        AsymmetricCipherKeyPair pair = gen.generateKeyPair();
        // Private key first and public key second; the public bytes are the ones sent.
        return new byte[][]{((MLKEMPrivateKeyParameters) pair.getPrivate()).getEncoded(),
                ((MLKEMPublicKeyParameters) pair.getPublic()).getEncoded()};
    }

    static byte[] kemDecapsulate(byte[] privateKey, byte[] ciphertext) {
        // The parameter set follows the ciphertext size: 1568 bytes means ML-KEM-1024, any other
        // length is treated as ML-KEM-768.
        MLKEMParameters params = ciphertext.length == 1568 ? MLKEMParameters.ml_kem_1024 : MLKEMParameters.ml_kem_768;
        return new MLKEMExtractor(new MLKEMPrivateKeyParameters(params, privateKey)).extractSecret(ciphertext);
    }
}

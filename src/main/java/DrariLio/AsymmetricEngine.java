/*
 * Implements AsymmetricAlgorithm with the JCA KeyPairGenerator, Signature and KeyAgreement
 * classes. It takes them from the given Provider, or from the default providers when it is null.
 * The lower-cased name picks the JCA family and algorithm names. The key pair stored by
 * generateKeyPair or setKeyPair is used by sign, verify and agree, so one of the two must run
 * first. Each failure is rethrown as an ApplicationException carrying its message.
 */
package DrariLio;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import javax.crypto.KeyAgreement;

/** An AsymmetricAlgorithm on the JCA: "rsa", "dsa", "ecdsa", "ecdh", "ed25519", "x25519". */
class AsymmetricEngine extends AsymmetricAlgorithm {

    private final String name;
    private final Provider provider;
    private KeyPair keys;

    AsymmetricEngine(String name, Provider provider) {
        this.name = name.toLowerCase();
        this.provider = provider;
    }

    /**
     * Any name starting with "ec" maps to EC, so ecdsa and ecdh share one key family. Names other
     * than the 25519 ones are upper-cased, so rsa becomes RSA.
     */
    private String family() {
        return name.startsWith("ec") ? "EC" : name.equals("ed25519") ? "Ed25519" : name.equals("x25519") ? "X25519"
                : name.toUpperCase();
    }

    @Override
    public KeyPair generateKeyPair(int bits) throws ApplicationException {
        try {
            KeyPairGenerator gen = provider == null ? KeyPairGenerator.getInstance(family())
                    : KeyPairGenerator.getInstance(family(), provider);
            if (family().equals("EC")) {
                // For EC, bits selects a named prime curve, so 256 gives secp256r1.
                gen.initialize(new ECGenParameterSpec("secp" + bits + "r1"));
            } else if (!family().endsWith("25519")) {
                gen.initialize(bits);
            }
            keys = gen.generateKeyPair();
            return keys;
        } catch (Exception e) {
            throw new ApplicationException("Cannot generate the " + name + " key pair: " + e.getMessage());
        }
    }

    @Override
    public void setKeyPair(KeyPair keys) {
        this.keys = keys;
    }

    private Signature signature() throws Exception {
        // ed25519 signs with Ed25519 and ecdsa with SHA256withECDSA. Any other name signs with
        // SHA-256 and its upper-cased name, so rsa gives SHA256withRSA.
        String alg = name.equals("ed25519") ? "Ed25519" : name.equals("ecdsa") ? "SHA256withECDSA"
                : "SHA256with" + name.toUpperCase();
        return provider == null ? Signature.getInstance(alg) : Signature.getInstance(alg, provider);
    }

    @Override
    public byte[] sign(byte[] data) throws ApplicationException {
        try {
            Signature s = signature();
            s.initSign(keys.getPrivate());
            s.update(data);
            return s.sign();
        } catch (Exception e) {
            throw new ApplicationException("Cannot sign: " + e.getMessage());
        }
    }

    @Override
    public boolean verify(byte[] data, byte[] sig) throws ApplicationException {
        try {
            Signature s = signature();
            s.initVerify(keys.getPublic());
            s.update(data);
            return s.verify(sig);
        } catch (Exception e) {
            throw new ApplicationException("Cannot verify: " + e.getMessage());
        }
    }

    @Override
    public byte[] agree(PublicKey peer) throws ApplicationException {
        try {
            // EC keys agree through ECDH and the others through their family name. Passing true to
            // doPhase makes the single phase the last one before the secret is generated.
            String alg = family().equals("EC") ? "ECDH" : family();
            KeyAgreement ka = provider == null ? KeyAgreement.getInstance(alg) : KeyAgreement.getInstance(alg, provider);
            ka.init(keys.getPrivate());
            ka.doPhase(peer, true);
            return ka.generateSecret();
        } catch (Exception e) {
            throw new ApplicationException("Key agreement failed: " + e.getMessage());
        }
    }
}

package DrariLio;

import java.security.KeyPair;

/** A public key algorithm: key pair generation, signatures and key agreement. */
public abstract class AsymmetricAlgorithm {

    /** Generates a key pair of the given size in bits (the curve size for EC; ignored for Ed25519/X25519). */
    public abstract KeyPair generateKeyPair(int bits) throws ApplicationException;

    public abstract void setKeyPair(KeyPair keys);

    public abstract byte[] sign(byte[] data) throws ApplicationException;

    public abstract boolean verify(byte[] data, byte[] signature) throws ApplicationException;

    /** The shared secret with the peer's public key (ecdh, x25519). */
    public abstract byte[] agree(java.security.PublicKey peer) throws ApplicationException;
}

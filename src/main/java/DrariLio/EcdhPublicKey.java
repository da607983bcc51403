package DrariLio;

/** A peer's public key for a key agreement on the given curve (see CryptoHelper.EcdhKeyPair). */
class EcdhPublicKey {
    final int curve;
    final byte[] publicKey;

    EcdhPublicKey(int curve, byte[] publicKey) {
        this.curve = curve;
        this.publicKey = publicKey;
    }
}

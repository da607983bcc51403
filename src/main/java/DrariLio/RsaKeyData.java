package DrariLio;

/** An RSA public key's parts, unsigned big-endian. */
class RsaKeyData {
    byte[] exponent;
    byte[] modulus;
}

package DrariLio;

/** The inputs of CcmCipher.crypt; for encryption tag is allocated at tagLength and receives the tag. */
class CcmParameters {
    byte[] key;
    byte[] nonce;
    byte[] associatedData;
    byte[] tag;
    int tagLength;
}

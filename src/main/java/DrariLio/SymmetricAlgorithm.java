package DrariLio;

/** A symmetric cipher that makes encryptors and decryptors from its settings. */
public abstract class SymmetricAlgorithm extends CipherBase {

    protected SymmetricAlgorithm() throws ApplicationException {
    }

    /** The block size in bits. */
    public abstract int getBlockSize();

    public abstract BlockCipher createEncryptor() throws ApplicationException;

    public abstract BlockCipher createDecryptor() throws ApplicationException;
}

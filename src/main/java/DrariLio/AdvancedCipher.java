package DrariLio;

/** AES on the JCA. */
class AdvancedCipher extends SymmetricEngine {
    AdvancedCipher() throws ApplicationException {
        super("aes", null);
    }
}

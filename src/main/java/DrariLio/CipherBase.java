package DrariLio;

/**
 * The settings of a symmetric cipher: key, IV, mode (0 CBC, 1 ECB, 6 CTR) and padding (0 PKCS#5, 1 none).
 */
public class CipherBase {

    protected byte[] key;
    protected byte[] iv;
    protected int mode;
    protected int padding;

    public CipherBase() throws ApplicationException {
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }
}

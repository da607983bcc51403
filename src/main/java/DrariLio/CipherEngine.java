package DrariLio;

/** A hash engine by id (1 MD5, 2 SHA-1, 3 SHA-256, 4 SHA-384, 5 SHA-512) from the platform provider. */
class CipherEngine {

    private static final String[] NAMES = {null, "md5", "sha1", "sha256", "sha384", "sha512"};

    private Digest digest;
    private byte[] output;

    private CipherEngine(Digest digest) {
        this.digest = digest;
    }

    static CipherEngine create(int id) throws Exception {
        if (id < 1 || id >= NAMES.length) {
            throw new ApplicationException("Unknown algorithm id: " + id);
        }
        return new CipherEngine(new PlatformCryptoProvider().createHash(NAMES[id]));
    }

    CipherEngine copy() throws CloneNotSupportedException {
        return new CipherEngine((Digest) digest.clone());
    }

    void update(byte[] data) throws ApplicationException {
        if (data == null) {
            throw new ApplicationException("No data.");
        }
        digest.update(data, 0, data.length);
    }

    /** Adds data and writes the hash so far into target. */
    void updateWithOutput(byte[] data, byte[] target) {
        digest.update(data, 0, data.length);
        try {
            byte[] sofar = ((Digest) digest.clone()).digest();
            System.arraycopy(sofar, 0, target, 0, Math.min(sofar.length, target.length));
        } catch (CloneNotSupportedException e) {
            throw new FtpException(e);
        }
    }

    /** Adds the last data and computes the output. */
    void finish(byte[] source) {
        digest.update(source, 0, source.length);
        output = digest.digest();
    }

    byte[] getOutput() {
        return output;
    }
}

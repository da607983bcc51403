package DrariLio;

/**
 * Shared default values and policy switches.
 */
final class Defaults {

    static final byte[] EMPTY_BYTES = new byte[0];

    /** Content an FTP server session serves in place of files; empty means the files themselves. */
    static final byte[] fileData = EMPTY_BYTES;

    /** Default for byte values that are unset until given (e.g. the OCSP issuer certificate). */
    static final byte[] defaultBytes = null;

    /** Policy switch: when false, SHA-1 digests are refused. */
    static boolean sha1Enabled = true;

    private Defaults() {
    }
}

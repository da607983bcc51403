/*
 * Collects hash values end to end in one buffer. set replaces what is held, clear empties it, and
 * the whole run is read as bytes or hex.
 */
package DrariLio;

import java.io.ByteArrayOutputStream;

/** Hash values laid end to end (the blocks of check-file). */
class HashDigest {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    void append(byte[] hash) {
        bytes.write(hash, 0, hash.length);
    }

    void set(byte[] hash) {
        clear();
        append(hash);
    }

    void clear() {
        bytes.reset();
    }

    String toHex() {
        return StringUtils.toHex(bytes.toByteArray());
    }

    byte[] toBytes() {
        return bytes.toByteArray();
    }
}

/*
 * Adapts a JCA MessageDigest to Digest: the constructor finds the algorithm in the given provider
 * or, when that is null, any installed one, and fails with ApplicationException. digest() stores
 * the finished hash in hashValue, and MessageDigest then resets itself.
 */
package DrariLio;

import java.security.MessageDigest;
import java.security.Provider;

/** A Digest on a JCA MessageDigest ("md5", "sha1", "sha-256", ...). */
class DigestEngine extends Digest {

    private MessageDigest md;

    DigestEngine(String name, Provider provider) throws ApplicationException {
        try {
            md = provider == null ? MessageDigest.getInstance(name) : MessageDigest.getInstance(name, provider);
        } catch (Exception e) {
            throw new ApplicationException("Could not create hash algorithm: \"" + name + "\": " + e.getMessage());
        }
        hashSize = md.getDigestLength() * 8;
    }

    @Override
    public void reset() {
        md.reset();
    }

    @Override
    protected void update(byte[] data, int offset, int length) {
        md.update(data, offset, length);
    }

    @Override
    protected byte[] digest() {
        hashValue = md.digest();
        return hashValue;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DigestEngine copy = (DigestEngine) super.clone();
        // The shallow clone would share md; copying it keeps the two hash states apart.
        copy.md = (MessageDigest) md.clone();
        return copy;
    }
}

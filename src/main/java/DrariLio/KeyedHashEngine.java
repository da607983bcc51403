/*
 * Adapts a JCA Mac to KeyedHash. The constructor maps the name to a JCA algorithm and records the
 * output size; setKey must run before update or digest, since an uninitialised Mac rejects data.
 */
package DrariLio;

import java.security.Provider;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** A KeyedHash on a JCA Mac; the name is "hmac-sha256" and the like. */
class KeyedHashEngine extends KeyedHash {

    private Mac mac;

    KeyedHashEngine(String name, Provider provider) throws ApplicationException {
        // The text after the first hyphen, upper-cased, follows "Hmac": "hmac-sha256" gives
        // "HmacSHA256".
        String jca = "Hmac" + name.substring(name.indexOf('-') + 1).toUpperCase();
        try {
            mac = provider == null ? Mac.getInstance(jca) : Mac.getInstance(jca, provider);
        } catch (Exception e) {
            throw new ApplicationException("Could not create keyed hash algorithm: \"" + name + "\": " + e.getMessage());
        }
        // The size is in bits: a 32-byte MAC gives 256.
        hashSize = mac.getMacLength() * 8;
    }

    @Override
    public void setKey(byte[] key) throws ApplicationException {
        try {
            mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
        } catch (Exception e) {
            throw new ApplicationException("Invalid key: " + e.getMessage());
        }
    }

    @Override
    public void reset() {
        mac.reset();
    }

    @Override
    protected void update(byte[] data, int offset, int length) {
        mac.update(data, offset, length);
    }

    @Override
    protected byte[] digest() {
        // doFinal also resets the Mac under the same key, so the next digest starts fresh.
        hashValue = mac.doFinal();
        return hashValue;
    }
}

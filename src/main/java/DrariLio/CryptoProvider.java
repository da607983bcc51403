/*
 * Abstract factory for asymmetric, hash, keyed-hash, random and symmetric engines chosen by name;
 * subclasses supply getName and every create method, which may throw ApplicationException for
 * names they cannot serve.
 */
package DrariLio;

import java.util.Arrays;
import java.util.Collection;

/** Creates crypto engines by name. */
abstract class CryptoProvider {

    public abstract String getName();

    public abstract AsymmetricAlgorithm createAsymmetric(String name) throws ApplicationException;

    public abstract Digest createHash(String name) throws ApplicationException;

    public abstract KeyedHash createKeyedHash(String name) throws ApplicationException;

    public abstract RandomGenerator createRandom(String name) throws ApplicationException;

    public abstract SymmetricAlgorithm createSymmetric(String name) throws ApplicationException;

    /**
     * These name lists are defaults that a subclass can override to match what its create methods
     * accept.
     */
    public Collection<String> asymmetricNames() {
        return Arrays.asList("rsa", "dsa", "ed25519", "x25519");
    }

    public Collection<String> hashNames() {
        return Arrays.asList("md5", "sha1", "sha224", "sha256", "sha384", "sha512");
    }

    public Collection<String> keyedHashNames() {
        return Arrays.asList("hmac-md5", "hmac-sha1", "hmac-sha224", "hmac-sha256", "hmac-sha384", "hmac-sha512");
    }

    public Collection<String> symmetricNames() {
        return Arrays.asList("aes", "3des", "blowfish");
    }
}

package DrariLio;

import java.security.PrivateKey;

/**
 * Holds a private key loaded by KeyLoader.
 */
class PrivateKeyStore {
    PrivateKey privateKey = null;
}

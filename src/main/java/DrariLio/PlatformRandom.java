/*
 * Adapts the platform's SecureRandom to RandomGenerator by handing the caller's array to
 * SecureRandom.nextBytes.
 */
package DrariLio;

import java.security.SecureRandom;

/** The platform's SecureRandom as a RandomGenerator. */
class PlatformRandom extends RandomGenerator {

    /**
     * One generator per instance, created with the object and shared by both methods.
     */
    private final SecureRandom random = new SecureRandom();

    @Override
    public void crypt(byte[] data) {
        random.nextBytes(data);
    }

    @Override
    public void nextBytes(byte[] data) {
        random.nextBytes(data);
    }
}

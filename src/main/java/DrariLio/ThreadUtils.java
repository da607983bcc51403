package DrariLio;

/**
 * Waiting on a monitor the caller holds.
 */
class ThreadUtils {

    static void waitOn(Object lock, long millis) {
        try {
            lock.wait(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

package DrariLio;

/** Callbacks of an SshClient that answer questions of the login. */
public interface ClientCallbacks {
    /** Custom authentication (AuthMode 99): packet[0] holds the server's packet in hex; set it to the reply's. */
    default void onCustomAuth(String[] packet) {
    }

    /** The server's host key; set accept[0] to accept it. */
    default void onServerKey(byte[] hostKey, String fingerprint, String algorithm, String validFrom,
                             String validTo, String error, boolean[] accept) {
    }

    default void onAuthMessage(String message) {
    }

    default void onLog(int level, String message, String type) {
    }

    /** A prompt of keyboard-interactive or password authentication; set response[0]. */
    default void onPrompt(String name, String instruction, String prompt, String[] response, boolean echo) {
    }
}

package DrariLio;

/** Events of an SshClient; channels are named by their id. */
public interface ClientEventListener {
    default void onStatus(int level, String message) {
    }

    default void onConnected(String host, int port, String hostKeyAlgorithm) {
    }

    default void onDisconnected(int code, String description) {
    }

    default void onError(int code, String description) {
    }

    default void onChannelOpened(String channel) {
    }

    default void onChannelClosed(String channel) {
    }

    default void onChannelEof(String channel) {
    }

    /** Data received; streamType 0 is the standard output, 1 the standard error. */
    default void onChannelData(String channel, byte[] data, int streamType) {
    }

    /** A channel request from the server; set accept[0] to answer it. */
    default void onChannelRequest(String channel, String requestType, byte[] data, boolean[] accept) {
    }

    /** "exit-status" (data: uint32 status) and "exit-signal" from the server. */
    default void onChannelRequestInfo(String channel, String requestType, byte[] data) {
    }

    default void onChannelUpdated(String channel) {
    }

    default void onKeyVerification(String user, String reason, byte[] publicKey, boolean[] accept) {
    }
}

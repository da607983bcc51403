package DrariLio;

/**
 * Receives the messages a SyslogAgent parses. raw is the message as it arrived; ip and port
 * are the sender's.
 */
public interface SyslogListener
{
    void onMessage(int facility, String facilityName, int severity, String severityName, String timestamp, String hostname, String message, boolean isValid, byte[] raw, String ip, int port);
}

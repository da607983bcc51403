/*
 * A Channel that also stores an SFTP buffer size, protocol version and line separator, each set
 * and read back unchanged.
 */
package DrariLio;

/** The channel an SFTP session is served on. */
class SftpChannel extends Channel {

    private int bufferSize;
    private int version;
    /**
     * Defaults to a single line feed; the buffer size and version start at 0 until set.
     */
    private String newLine = "\n";

    SftpChannel(SshTransport owner, String listenerName, String name) {
        super(owner, listenerName, name);
    }

    void setBufferSize(int size) {
        bufferSize = size;
    }

    int getBufferSize() {
        return bufferSize;
    }

    void setVersion(int version) {
        this.version = version;
    }

    int getVersion() {
        return version;
    }

    void setNewLine(String newLine) {
        this.newLine = newLine;
    }

    String getNewLine() {
        return newLine;
    }
}

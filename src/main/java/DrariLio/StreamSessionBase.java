/*
 * Runs a server session over one byte stream: a socket, or the process's standard input and output
 * without one. The constructor takes a process-wide sequential id and opens the streams. serve()
 * loops on reads until the stream ends or fails, then calls onChannelClosed and disconnect. The
 * connected flag is the shared state: disconnect clears it once, a failed send also clears it, and
 * the serve loop and isActive read it. Subclasses override the empty hooks.
 */
package DrariLio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;

/**
 * A server session on one byte stream: a socket, or standard input and output when there is none.
 * serve() feeds what arrives to onChannelData of the session's channel; sendData writes back.
 */
abstract class StreamSessionBase {

    /**
     * Shared by all sessions and raised under the class lock, so each session gets a distinct id
     * starting at 1.
     */
    private static int lastId;

    protected final Object lock = new Object();
    protected final byte[] emptyBytes = new byte[0];
    private final Object parent;
    private final String listenerName;
    private final String connectionId;
    private final InputStream in;
    private final OutputStream out;
    private final Socket socket;
    /**
     * Volatile so that a clear made by disconnect or sendData on another thread is seen by the
     * serve loop.
     */
    private volatile boolean connected = true;
    private int verbosity;
    private PrintStream log = System.err;

    StreamSessionBase(Object parent, Socket socket, String listenerName) {
        this.parent = parent;
        this.socket = socket;
        this.listenerName = listenerName;
        synchronized (StreamSessionBase.class) {
            connectionId = ++lastId + "";
        }
        try {
            in = socket == null ? System.in : socket.getInputStream();
            out = socket == null ? System.out : socket.getOutputStream();
        } catch (IOException e) {
            throw new FtpException(e);
        }
    }

    /** Reads the stream until it ends, passing the data to the channel. */
    void serve(Channel channel) {
        byte[] buf = new byte[65536];
        try {
            int n;
            // read returns -1 at end of stream, which ends the loop. connected is checked only
            // between reads, so a disconnect takes effect once the current read returns.
            while (connected && (n = in.read(buf)) > 0) {
                SftpBuffer data = new SftpBuffer();
                data.writeBytes(buf, 0, n);
                onChannelData(channel, data);
            }
        } catch (IOException e) {
            // A read failure is reported with code -1, then goes through the same close steps as a
            // normal end.
            reportError(-1, "Cannot read from the client: " + FtpException.messageOf(e));
        }
        onChannelClosed(channel);
        disconnect(0, "The client closed the connection.");
    }

    protected Channel createChannel(SshTransport request, String listenerName, String name) {
        return new Channel(request, listenerName, name);
    }

    protected void closeChannel(Channel ch) {
        disconnect(0, "Channel closed.");
    }

    protected void onChannelData(Channel ch, SftpBuffer data) {
    }

    protected void onChannelClosed(Channel ch) {
    }

    public void disconnect(int status, String message) {
        // This makes disconnect act once; later calls, including the one at the end of serve,
        // return at once.
        if (!connected) {
            return;
        }
        connected = false;
        logMessage("Disconnected: " + message);
        try {
            if (socket != null) {
                socket.close();
            } else {
                out.flush();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    public boolean isActive() {
        return connected;
    }

    boolean isReadyToSend() {
        return connected;
    }

    void sendData(Channel ch, byte[] data, int offset, int length) {
        try {
            // Locking on out keeps writes from several threads from interleaving. The flush sends
            // each block at once.
            synchronized (out) {
                out.write(data, offset, length);
                out.flush();
            }
        } catch (IOException e) {
            // A failed write stops the serve loop. It also makes a later disconnect call return
            // without logging or closing.
            connected = false;
            throw new FtpException(e, 1035, "Cannot send to the client: " + FtpException.messageOf(e));
        }
    }

    /** Waits a moment for the lock to be signalled. */
    void pause() {
        synchronized (lock) {
            try {
                lock.wait(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    Object getParent() {
        return parent;
    }

    String getListenerName() {
        return listenerName;
    }

    String getConnectionId() {
        return connectionId;
    }

    /** 0 logs nothing, 1 messages, 2 packets, 3 packet dumps; to standard error. */
    int getVerbosity() {
        return verbosity;
    }

    void setVerbosity(int verbosity) {
        this.verbosity = verbosity;
    }

    int getLogMask() {
        return -1;
    }

    void writeLog(int level, String text, String type) {
        // With the default verbosity 0 nothing is written; at 1, messages and errors (level 1) are
        // written.
        if (level <= verbosity) {
            log.println("[" + connectionId + "] " + type + ": " + text);
        }
    }

    void logMessage(String text) {
        writeLog(1, text, "Info");
    }

    void reportError(int code, String message) {
        writeLog(1, message, "Error");
        onException(new FtpException(code, message));
    }

    public void logPacket(SftpBuffer packet, boolean isOut) {
    }

    public void onException(FtpException ex) {
    }

    protected void onUserAuthRequest(String user, String method, String path, String handle, boolean[] accept,
                                     boolean[] partial, String[] newLine, String asciiMode) {
    }
}

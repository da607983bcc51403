/*
 * Serves one control connection. The constructor records the socket, its local address and the
 * connect time, and keeps the helper only if it is an SSLContext. run opens the streams, runs the
 * TLS handshake first when sslMode is 1, sends the greeting, then reads LF-ended lines and hands
 * each to onRecord while holding eventLoop. Replies go out through sendBytes under writeLock.
 * shutdown clears the connected flag, closes the socket and wakes any thread waiting on eventLoop.
 */
package DrariLio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * A server's control connection: run() greets the client and hands each received line to onRecord;
 * sendBytes writes back. AUTH TLS (or implicit TLS) turns the socket into a TLS server socket with the
 * certificate of getSslCertificate(). The data connection's thread reports back under eventLoop.
 */
abstract class SessionBase extends SocketSettings {

    protected int connectTime;
    protected int connectTimeout = 20;
    protected String defaultSystemType = "UNIX Type: L8";
    protected final Object eventLoop = new Object();
    protected String localHostName = "";
    protected SSLContext sslFactory;
    protected Object sslSessionCache;
    protected int sslMode = 3;

    protected final ServerConfig config;
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private boolean secure;
    /**
     * volatile because shutdown can run on another thread, and the read loop must see the flag
     * cleared.
     */
    private volatile boolean connected;
    private final Object writeLock = new Object();

    /**
     * With a null socket the session stays disconnected and localHostName stays empty.
     */
    SessionBase(ServerConfig config, Socket socket, Object sslHelper, String sas) {
        this.config = config;
        this.socket = socket;
        if (sslHelper instanceof SSLContext) {
            sslFactory = (SSLContext) sslHelper;
        }
        if (socket != null) {
            localHostName = socket.getLocalAddress().getHostAddress();
            // Seconds since the epoch, narrowed to int.
            connectTime = (int) (System.currentTimeMillis() / 1000);
            connected = true;
        }
    }

    public abstract String getSessionId();

    public abstract void onRecord(byte[] record, boolean isSecure);

    public abstract void onError(int code, String message);

    public int getLogLevel() {
        return 0;
    }

    void initSecurityMode() {
    }

    /** Serves the connection until the client leaves or the session shuts down. */
    void run() {
        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();
            initSecurityMode();
            // The handshake comes before the greeting, so with implicit TLS even the 220 line is
            // encrypted.
            if (sslMode == 1) {
                startTls(getTimeout());
            }
            sendBytes(StringUtils.encodeUtf8("220 Service ready.\r\n"));
            while (connected) {
                byte[] line = readLine();
                if (line == null) {
                    break;
                }
                // Holding eventLoop keeps record handling from overlapping the data thread's
                // reports. An FtpException becomes onError and the loop goes on; an IOException
                // ends it.
                synchronized (eventLoop) {
                    try {
                        onRecord(line, secure);
                    } catch (FtpException e) {
                        onError(e.getCode(), e.getMessage());
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            onError(421, "Idle limit reached.");
        } catch (IOException | FtpException e) {
            // An error raised after shutdown has closed the socket is not reported.
            if (connected) {
                onError(FtpException.codeOf(e), FtpException.messageOf(e));
            }
        } finally {
            shutdown(true);
        }
    }

    // One line without its end of line; null at the end of the stream.
    private byte[] readLine() throws IOException {
        // The idle timeout is re-armed for each line; a limit of 0 means Socket waits without
        // limit.
        socket.setSoTimeout(getIdleLimit() * 1000);
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // CR bytes are dropped, and bytes past getMaxLineLength are discarded while reading
        // continues to the LF. For example, with a limit of 5, "ABCDEFG\r\n" yields "ABCDE".
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                // At end of stream a partial line is still returned; with nothing read, null stops
                // run.
                return line.size() > 0 ? line.toByteArray() : null;
            }
            if (b != '\r' && line.size() < getMaxLineLength()) {
                line.write(b);
            }
        }
        return line.toByteArray();
    }

    /** Makes the TLS context from the certificate with its private key, once. */
    SSLContext tlsContext() {
        // Built only once and then cached; an SSLContext given to the constructor is used as it
        // is.
        if (sslFactory == null) {
            SshHostKey cert = getSslCertificate();
            if (cert == null || cert.getPrivateKey() == null) {
                throw new FtpException(1040, "TLS needs a certificate with its private key.");
            }
            try {
                // An in-memory PKCS12 store that holds just this key and certificate, protected by
                // an empty password.
                KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(null, null);
                store.setKeyEntry("tls", cert.getPrivateKey(), new char[0], new Certificate[]{cert.getCertificate()});
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, new char[0]);
                sslFactory = SSLContext.getInstance("TLS");
                // Null trust managers and a null random source select the platform defaults.
                sslFactory.init(kmf.getKeyManagers(), null, null);
            } catch (Exception e) {
                throw new FtpException(e, 1040, "Cannot set up TLS: " + FtpException.messageOf(e));
            }
        }
        return sslFactory;
    }

    /** Runs the TLS handshake as the server on the control connection. */
    void startTls(int timeout) {
        try {
            // autoClose true, so closing the TLS socket also closes the plain socket under it.
            SSLSocket tls = (SSLSocket) tlsContext().getSocketFactory().createSocket(socket,
                    socket.getInetAddress().getHostAddress(), socket.getPort(), true);
            tls.setUseClientMode(false);
            tls.setSoTimeout(timeout * 1000);
            tls.startHandshake();
            // Swapping the socket and both streams routes later reads, writes and shutdown through
            // TLS.
            socket = tls;
            in = tls.getInputStream();
            out = tls.getOutputStream();
            secure = true;
        } catch (IOException e) {
            shutdown(true);
            throw new FtpException(e, 1041, "TLS handshake failed: " + FtpException.messageOf(e));
        }
    }

    void sendBytes(byte[] data) {
        // writeLock keeps replies sent from different threads from interleaving.
        synchronized (writeLock) {
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                // Any write failure ends the session; inside run, the thrown exception is then not
                // reported, because connected is already false.
                shutdown(true);
                throw new FtpException(e, 1035, "Cannot send to the client: " + FtpException.messageOf(e));
            }
        }
    }

    void shutdown(boolean immediate) {
        // The flag is cleared before close, so run treats the resulting read error as a normal
        // exit.
        connected = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
        NetUtils.wake(eventLoop);
    }

    boolean isConnected() {
        return connected;
    }

    boolean isPasswordMasked() {
        return true;
    }

    /** Waits a moment for the data connection (the caller holds eventLoop). */
    void doEvents() {
        synchronized (eventLoop) {
            try {
                // wait releases eventLoop for up to 50 ms so the data thread can report. An
                // interrupt restores the thread's flag and surfaces as an FtpException.
                eventLoop.wait(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new FtpException(e);
            }
        }
    }

    void reportStatus(int code) {
        log(code, "Data connection status.");
    }

    void log(int code, String message) {
        config.writeLog(getSessionId(), 1, "(" + code + ") " + message, "Info");
    }

    String getLocalHost() {
        return localHostName;
    }
}

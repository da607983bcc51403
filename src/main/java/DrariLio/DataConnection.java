package DrariLio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.AlgorithmConstraints;
import java.security.AlgorithmParameters;
import java.security.CryptoPrimitive;
import java.security.Key;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * The data connection of an FTP session: listens (passive) or connects (active) on its own thread,
 * runs TLS as the server when the session is secure, and sends or receives one listing or file.
 * A file transfer ends with the session's onTransferComplete, called under the session's eventLoop.
 */
class DataConnection extends SocketSettings {

    private final Object eventLoop;
    private FtpCommandSession listener;
    Object sslSessionCache;
    private SSLContext sslFactory;
    private boolean sslEnabled;
    private boolean overwrite;
    private boolean requireSessionReuse;
    private String localHost = "";
    private int localPort;
    private String remoteHost;
    private int remotePort;
    private boolean modeZ;
    private int modeZLevel = 7;
    private long restartOffset;
    private InputStream download;
    private OutputStream upload;
    private int transferType = -1;
    private ServerSocket server;
    private volatile Socket socket;
    private volatile boolean ready;
    private volatile boolean closed;
    private volatile boolean transferring;

    DataConnection(FtpCommandSession session, Object eventLoop) {
        this.listener = session;
        this.eventLoop = eventLoop;
    }

    void setListener(FtpCommandSession session) {
        listener = session;
    }

    void setSslFactory(SSLContext factory) {
        sslFactory = factory;
    }

    void setSslEnabled(boolean enabled) {
        sslEnabled = enabled;
    }

    void setOverwrite(boolean value) {
        overwrite = value;
    }

    /** "SSLRequireReuseSSLSession=True|False": recorded; session reuse is left to the TLS provider. */
    String config(String setting) {
        KeyValueParam param = new KeyValueParam(setting);
        if (param.isKey("SSLRequireReuseSSLSession")) {
            if (param.isQuery()) {
                return requireSessionReuse + "";
            }
            requireSessionReuse = param.getBoolean();
            return "";
        }
        throw new FtpException(1039, "Unsupported configuration setting: " + param.getName());
    }

    void setLocalHost(String host) {
        localHost = host;
    }

    String getLocalHost() {
        return localHost;
    }

    void setLocalPort(int port) {
        localPort = port;
    }

    int getLocalPort() {
        return localPort;
    }

    void setRemoteHost(String host) {
        remoteHost = host;
    }

    void setRemotePort(int port) {
        remotePort = port;
    }

    void setModeZ(boolean on) {
        modeZ = on;
    }

    void setModeZLevel(int level) {
        modeZLevel = level;
    }

    void setRestartOffset(long offset) {
        restartOffset = offset;
    }

    long getRestartOffset() {
        return restartOffset;
    }

    void setDownloadStream(InputStream stream) {
        download = stream;
    }

    void setUploadStream(OutputStream stream) {
        upload = stream;
    }

    /** 1 after a download was started, 0 after an upload, -1 before either. */
    int getTransferType() {
        return transferType;
    }

    /** Listens on a passive port (reported by getLocalHost/getLocalPort) or connects to the client. */
    void start(boolean passive) {
        try {
            if (passive) {
                InetAddress bind = localHost.isEmpty() ? null : InetAddress.getByName(localHost);
                server = listen(bind);
                localHost = server.getInetAddress().getHostAddress();
                localPort = server.getLocalPort();
            }
        } catch (IOException e) {
            closed = true;
            listener.onDataLog(this, 1, "Cannot listen for the data connection: " + FtpException.messageOf(e));
            return;
        }
        Thread t = new Thread(() -> open(passive), "ftp-data");
        t.setDaemon(true);
        t.start();
    }

    private ServerSocket listen(InetAddress bind) throws IOException {
        int first = getPortRangeStart();
        int last = Math.max(first, getPortRangeEnd());
        for (int port = first; ; port++) {
            try {
                return new ServerSocket(port, 1, bind);
            } catch (IOException e) {
                if (first == 0 || port >= last) {
                    throw e;
                }
            }
        }
    }

    private void open(boolean passive) {
        try {
            Socket s;
            if (passive) {
                server.setSoTimeout(getTimeout() * 1000);
                s = server.accept();
                server.close();
            } else {
                s = new Socket();
                try {
                    s.setReuseAddress(true);
                    s.bind(new InetSocketAddress(InetAddress.getByName(localHost.isEmpty() ? "0.0.0.0" : localHost), localPort));
                } catch (IOException e) {
                    s.close();
                    s = new Socket(); // the port is taken or not ours: any local port
                }
                s.connect(new InetSocketAddress(remoteHost, remotePort), getTimeout() * 1000);
            }
            s.setTcpNoDelay(getTcpNoDelay());
            s.setKeepAlive(getKeepAlive());
            s.setSoTimeout(getTimeout() * 1000);
            if (getSslStartMode() != 3 && sslFactory != null) {
                SSLSocket tls = (SSLSocket) sslFactory.getSocketFactory().createSocket(s,
                        s.getInetAddress().getHostAddress(), s.getPort(), true);
                tls.setUseClientMode(false);
                SSLParameters params = tls.getSSLParameters();
                params.setAlgorithmConstraints(new NoTicket(tls));
                tls.setSSLParameters(params);
                tls.startHandshake();
                s = tls;
            }
            socket = s;
            listener.onDataMessage(this, "Data connection open.");
        } catch (IOException e) {
            listener.onDataLog(this, 1, "Data connection failed: " + FtpException.messageOf(e));
        }
        ready = true;
        NetUtils.wake(eventLoop);
    }

    boolean isReady() {
        return ready;
    }

    boolean isClosed() {
        return closed;
    }

    boolean isTransferring() {
        return transferring;
    }

    /** Sends data (a listing), or with null the download stream; then closes the connection. */
    void send(byte[] data) {
        if (data == null) {
            transferType = 1;
        }
        transferring = true;
        run(() -> {
            OutputStream out = socket.getOutputStream();
            if (modeZ) {
                out = new DeflaterOutputStream(out, new Deflater(modeZLevel));
            }
            if (data != null) {
                out.write(data);
            } else {
                copy(download, out, 1);
            }
            out.close();
        }, data == null);
    }

    /** Receives the upload stream's data until the client closes the connection. */
    void startReceiving() {
        transferType = 0;
        transferring = true;
        run(() -> {
            InputStream in = socket.getInputStream();
            if (modeZ) {
                in = new InflaterInputStream(in);
            }
            copy(in, upload, 0);
            upload.close();
        }, true);
    }

    private interface Transfer {
        void run() throws IOException;
    }

    private void run(Transfer transfer, boolean reportEnd) {
        Thread t = new Thread(() -> {
            int code = 0;
            String reason = "";
            try {
                if (socket == null) {
                    throw new IOException("No data connection.");
                }
                transfer.run();
            } catch (IOException e) {
                code = 301;
                reason = "Transfer failed: " + FtpException.messageOf(e);
            } finally {
                closeQuietly();
                if (download != null) {
                    try {
                        download.close();
                    } catch (IOException e) {
                        // nothing to do
                    }
                }
            }
            synchronized (eventLoop) {
                transferring = false;
                if (reportEnd && !closed) {
                    closed = true;
                    listener.onTransferComplete(transferType, code, reason);
                }
                closed = true;
                eventLoop.notifyAll();
            }
        }, "ftp-transfer");
        t.setDaemon(true);
        t.start();
    }

    private void copy(InputStream in, OutputStream out, int direction) throws IOException {
        byte[] buf = new byte[Math.max(4096, direction == 1 ? getOutBufferSize() : getInBufferSize())];
        long position = restartOffset;
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            listener.notifyData(direction, position, StringUtils.copyRange(buf, 0, n));
            position += n;
        }
    }

    private void closeQuietly() {
        try {
            if (socket != null) {
                socket.close();
            }
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    /** Closes the connection; a transfer under way ends without reporting its end. */
    void close() {
        closed = true;
        ready = true;
        closeQuietly();
    }

    /**
     * A TLS 1.3 data connection gets no session ticket: the JDK sends one after the handshake, it reaches curl
     * after curl has written its upload and closed, and curl's kernel then resets the connection and drops the
     * part not yet sent. The JDK sends none for an invalid session, so these constraints, asked during the
     * handshake, invalidate a TLS 1.3 handshake session (and permit what the JDK's own constraints permit).
     * TLS 1.2, other connections and the shared session context are left as they are.
     */
    private static final class NoTicket implements AlgorithmConstraints {
        private final SSLSocket tls;

        NoTicket(SSLSocket tls) {
            this.tls = tls;
        }

        private boolean permit() {
            SSLSession session = tls.getHandshakeSession();
            if (session != null && "TLSv1.3".equals(session.getProtocol())) {
                session.invalidate();
            }
            return true;
        }

        public boolean permits(Set<CryptoPrimitive> primitives, String algorithm, AlgorithmParameters parameters) {
            return permit();
        }

        public boolean permits(Set<CryptoPrimitive> primitives, Key key) {
            return permit();
        }

        public boolean permits(Set<CryptoPrimitive> primitives, String algorithm, Key key, AlgorithmParameters parameters) {
            return permit();
        }
    }
}

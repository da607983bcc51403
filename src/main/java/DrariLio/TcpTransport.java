/*
 * Carries syslog frames over TCP, optionally with TLS. setActive binds a server socket to the
 * agent's bind address and port and starts a daemon acceptor thread, which starts one daemon
 * reader thread per peer; readers split the stream into frames and hand each to the agent under
 * the shared lock. send opens one outgoing socket when none is open, reuses it, and drops it on
 * any write failure so the next send reconnects. The TLS settings are read each time a socket is
 * created, so changing them affects only later listeners and connections.
 */
package DrariLio;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The TCP and TLS side of SyslogAgent (RFC 6587, RFC 5425). While active it listens on the
 * agent's local host and port and hands each message read from a connection to the agent's
 * receive() while holding lock; send() connects to the agent's remote host and port on first
 * use and keeps the connection.
 */
class TcpTransport
{
    /**
     * Shared with the agent; readers of different peers take turns on it, so receive calls never
     * overlap.
     */
    private final Object lock;

    private final SyslogAgent agent;

    /**
     * Non-null and open while listening; isActive depends on nothing else.
     */
    private ServerSocket server;

    /**
     * The single outgoing socket; null before the first send, after a failed send and after
     * deactivation.
     */
    private Socket connection;

    private boolean keepAlive;

    /**
     * Connect timeout in seconds; it is multiplied by 1000, so 0 gives connect no time limit.
     */
    private int timeout;

    private boolean sslEnabled;

    private boolean sslClientAuth;

    /**
     * When set, the only certificate accepted from the peer, in place of the default trust store.
     */
    private SshHostKey sslServerCert;

    private SshHostKey sslCertificate;

    TcpTransport(SyslogListener listener, Object lock, SyslogAgent agent)
    {
        this.lock = lock;
        this.agent = agent;
    }

    /**
     * Sends always complete before returning.
     */
    void setBlocking(boolean blocking)
    {
    }

    boolean isActive()
    {
        return server != null && !server.isClosed();
    }

    /**
     * Starts listening, or closes the listener and the outgoing connection.
     */
    void setActive(boolean active) throws FtpException
    {
        // Closing the server makes the acceptor's blocked accept throw, which ends that thread.
        if (!active) {
            closeQuietly(server);
            closeQuietly(connection);
            connection = null;
            return;
        }
        // Calling again while listening keeps the existing listener instead of binding a second
        // one.
        if (isActive())
            return;
        final ServerSocket listener;
        try {
            if (sslEnabled) {
                SSLServerSocket sslListener = (SSLServerSocket) sslContext().getServerSocketFactory().createServerSocket();
                // Client certificates are required only of peers connecting to this listener;
                // outgoing connections do not read this flag.
                sslListener.setNeedClientAuth(sslClientAuth);
                listener = sslListener;
            } else {
                listener = new ServerSocket();
            }
            // Binding happens before server is assigned, so a bind failure leaves the transport
            // inactive.
            listener.bind(new InetSocketAddress(agent.bindAddress(), agent.getPort()));
        } catch (IOException ex) {
            throw new FtpException(301, "Cannot listen on TCP port " + agent.getPort() + ": " + ex.getMessage());
        }
        server = listener;
        // The listener is passed in rather than read from server, so after a deactivate and
        // reactivate each acceptor watches only its own socket.
        Thread acceptor = new Thread(() -> acceptConnections(listener), "syslog-tcp-" + agent.getPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void acceptConnections(ServerSocket listener)
    {
        while (!listener.isClosed()) {
            final Socket peer;
            try {
                // accept blocks; any IOException, including the one from closing the listener,
                // ends the loop.
                peer = listener.accept();
            } catch (IOException ex) {
                return;
            }
            Thread reader = new Thread(() -> readMessages(peer), "syslog-tcp-peer");
            reader.setDaemon(true);
            reader.start();
        }
    }

    /**
     * A frame that starts with a digit is octet-counted ("LEN MSG"); any other runs to the next
     * LF or NUL, a CR before the LF dropped.
     */
    private void readMessages(Socket peer)
    {
        String ip = peer.getInetAddress().getHostAddress();
        int port = peer.getPort();
        try (Socket s = peer) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            int first;
            while ((first = in.read()) != -1) {
                byte[] frame;
                // Octet counting: digits up to the first non-digit give the length, and that
                // non-digit, normally the space, is consumed; "5 hello" gives length 5 and frame
                // "hello".
                if (first >= '0' && first <= '9') {
                    int length = first - '0';
                    int ch;
                    while ((ch = in.read()) >= '0' && ch <= '9')
                        length = length * 10 + ch - '0';
                    // readNBytes returns fewer bytes if the stream ends early, so a cut-off last
                    // frame is still delivered.
                    frame = in.readNBytes(length);
                } else {
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    int ch = first;
                    while (ch != -1 && ch != '\n' && ch != 0) {
                        text.write(ch);
                        ch = in.read();
                    }
                    frame = text.toByteArray();
                    // "abc\r\n" yields "abc"; at most one trailing CR is removed.
                    if (frame.length > 0 && frame[frame.length - 1] == '\r')
                        frame = Arrays.copyOf(frame, frame.length - 1);
                    // Empty lines, such as the second LF of "\n\n" or a bare "\r\n", produce no
                    // message.
                    if (frame.length == 0)
                        continue;
                }
                // Taken per frame, so one peer's long stream does not block others between frames.
                synchronized (lock) {
                    agent.receive(frame, ip, port);
                }
            }
        } catch (IOException ex) {
            // the peer went away
        }
    }

    void setKeepAlive(boolean keepAlive)
    {
        this.keepAlive = keepAlive;
    }

    void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    /**
     * UseIPv6 is kept by the agent's base, whose bind address the listener uses.
     */
    String getOrSetProperty(KeyValueParam param)
    {
        // UseIPv6 returns an empty string; every other name raises error 202.
        if (param.matchesName("UseIPv6"))
            return "";
        throw new FtpException(202, "Unknown setting: " + param.getName());
    }

    /**
     * Delimiter 0 sends the message octet-counted; any other value is the byte written after it.
     */
    void send(byte[] message, int delimiter) throws FtpException
    {
        try {
            // Reconnects when there is no socket or it was closed, as after setActive(false).
            if (connection == null || connection.isClosed())
                connection = connect();
            OutputStream out = connection.getOutputStream();
            if (delimiter == 0) {
                // "hello" goes out as "5 hello": the byte length in ASCII digits, one space, then
                // the bytes.
                out.write((message.length + " ").getBytes(StandardCharsets.US_ASCII));
                out.write(message);
            } else {
                out.write(message);
                // write(int) sends only the low 8 bits, so a delimiter of 10 writes one LF.
                out.write(delimiter);
            }
            out.flush();
        } catch (IOException ex) {
            // Dropping the socket makes the next send reconnect instead of writing to a broken
            // stream.
            closeQuietly(connection);
            connection = null;
            throw new FtpException(301, "Cannot send to " + agent.getRemoteHost() + ":" + agent.getRemotePort() + ": " + ex.getMessage());
        }
    }

    private Socket connect() throws IOException
    {
        // The TLS socket is created unconnected so the same connect timeout applies to both kinds.
        Socket s = sslEnabled ? sslContext().getSocketFactory().createSocket() : new Socket();
        try {
            s.connect(new InetSocketAddress(agent.getRemoteHost(), agent.getRemotePort()), timeout * 1000);
            s.setKeepAlive(keepAlive);
            // Forcing the handshake makes certificate errors surface here, where the socket gets
            // closed, rather than on the first write.
            if (sslEnabled)
                ((SSLSocket) s).startHandshake();
        } catch (IOException ex) {
            s.close();
            throw ex;
        }
        return s;
    }

    /**
     * The local side shows sslCertificate; the peer is trusted when its certificate is
     * sslServerCert, or, with none set, when the JDK's trust store trusts it.
     */
    private SSLContext sslContext() throws IOException
    {
        try {
            KeyManagerFactory keys = null;
            // Without sslCertificate no key managers are passed, so the local side presents no
            // certificate.
            if (sslCertificate != null) {
                KeyStore store = KeyStore.getInstance("PKCS12");
                // load(null, null) makes an empty in-memory store; the key is stored and read back
                // with the same empty password.
                store.load(null, null);
                store.setKeyEntry("syslog", sslCertificate.getPrivateKey(), new char[0], new Certificate[] { sslCertificate.getCertificate() });
                keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(store, new char[0]);
            }
            TrustManager[] trust = null;
            // Left null, init falls back to the default trust store.
            if (sslServerCert != null)
                trust = new TrustManager[] { new PinnedTrust(sslServerCert.getCertificate()) };
            SSLContext context = SSLContext.getInstance("TLS");
            // The third argument null selects the default SecureRandom.
            context.init(keys == null ? null : keys.getKeyManagers(), trust, null);
            return context;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /**
     * Trusts one certificate: the peer's own must equal it.
     */
    private static final class PinnedTrust implements X509TrustManager
    {
        private final X509Certificate expected;

        PinnedTrust(X509Certificate expected)
        {
            this.expected = expected;
        }

        private void check(X509Certificate[] chain) throws CertificateException
        {
            // Only the peer's first certificate is compared, by equals, which compares the encoded
            // forms; a null or empty chain is refused.
            if (chain == null || chain.length == 0 || !chain[0].equals(expected))
                throw new CertificateException("The peer's certificate is not the one accepted.");
        }

        @Override public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            check(chain);
        }

        @Override public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            check(chain);
        }

        @Override public X509Certificate[] getAcceptedIssuers()
        {
            // Reported as the one acceptable issuer, for example when the listener asks peers for
            // a client certificate.
            return new X509Certificate[] { expected };
        }
    }

    /**
     * Close failures are ignored; callers use it where the socket may already be closed or null.
     */
    private static void closeQuietly(java.io.Closeable c)
    {
        try {
            if (c != null)
                c.close();
        } catch (IOException ex) {
            // already closed
        }
    }

    boolean isSslEnabled()
    {
        return sslEnabled;
    }

    void setSslEnabled(boolean enabled)
    {
        // Affects only listeners and connections created afterwards; open sockets keep their mode.
        sslEnabled = enabled;
    }

    SshHostKey getSslServerCert()
    {
        return sslServerCert;
    }

    void setSslServerCert(SshHostKey cert)
    {
        sslServerCert = cert;
    }

    boolean isSslClientAuth()
    {
        return sslClientAuth;
    }

    void setSslClientAuth(boolean clientAuth)
    {
        sslClientAuth = clientAuth;
    }

    SshHostKey getSslCertificate()
    {
        return sslCertificate;
    }

    void setSslCertificate(SshHostKey cert)
    {
        sslCertificate = cert;
    }

    /**
     * The key store the local side's certificate comes from.
     */
    SshHostKey getSslKeyStore()
    {
        // Returns the same object as getSslCertificate.
        return sslCertificate;
    }
}

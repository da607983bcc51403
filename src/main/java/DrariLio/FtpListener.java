package DrariLio;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A minimal FTP/FTPS server: one FtpCommandSession per connection.
 * Arguments: port home-directory user password [pkcs12-file store-password], listening on the
 * loopback address unless the system property ftp.bind names another; with a PKCS#12 key store
 * the sessions offer AUTH TLS.
 */
public class FtpListener {

    public static void main(String[] args) throws IOException {
        if (args.length < 4) {
            System.err.println("usage: FtpListener port home-directory user password [pkcs12-file store-password]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        ServerConfig config = new ServerConfig(port, args[1], args[2], args[3]);
        config.setLogLevel(Integer.getInteger("ftp.log", 0));
        SshHostKey key = args.length >= 6
                ? new SshHostKey(2, args[4].getBytes(StandardCharsets.UTF_8), args[5], "*") : null;
        InetAddress bind = InetAddress.getByName(System.getProperty("ftp.bind", "127.0.0.1"));
        try (ServerSocket listener = new ServerSocket(port, 50, bind)) {
            System.err.println("FTP server on " + bind.getHostAddress() + ":" + listener.getLocalPort() + ", home " + args[1]);
            for (int id = 1; ; id++) {
                Socket socket = listener.accept();
                FtpCommandSession session = new FtpCommandSession(config, socket, null, "");
                session.setSessionId(id + "");
                if (key != null) {
                    session.setSslCertificate(key);
                    session.setSslStartMode(2);
                }
                Thread t = new Thread(session::run, "ftp-" + id);
                t.setDaemon(true);
                t.start();
            }
        }
    }
}

/*
 * Runs two SyslogAgent instances against each other on loopback and checks what each one's
 * listener reports. The agent() helper wires a listener that turns every delivered message into a
 * String array, laid out as the field comment below lists, and adds it to a queue: the receiver
 * feeds received and the sender feeds sentBack. Each test first calls pair() to create both agents
 * with crossing ports and to set the transport, then activates, sends and takes results with
 * next(). The JDK keytool and the external logger program run as child processes where a test
 * needs a certificate or outside input.
 */
package DrariLio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyslogAgentTest {
    // facility, severity, timestamp, host, text, valid, raw, ReceivedAppName, ReceivedStructData
    private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<String[]> sentBack = new LinkedBlockingQueue<>();
    private SyslogAgent receiver;
    private SyslogAgent sender;

    /**
     * Binding port 0 makes the OS pick an unused TCP port; the socket is closed on return so the
     * agent can bind that number itself, and the same number is also used for UDP.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static SyslogAgent agent(BlockingQueue<String[]> queue, int port, int remotePort) throws Exception {
        // The listener reads ReceivedAppName and ReceivedStructData from the agent's own config
        // each time a message arrives, but the lambda is built before the agent exists; the
        // one-element array lets it reach self[0] once the constructor has returned.
        SyslogAgent[] self = new SyslogAgent[1];
        // The parameters fn, sn, ip and p are dropped; the raw bytes are decoded as UTF-8, so
        // index 6 holds the message as it came off the wire.
        self[0] = new SyslogAgent((SyslogListener) (f, fn, s, sn, ts, host, msg, valid, raw, ip, p) -> queue.add(new String[] {
            "" + f, "" + s, ts, host, msg, "" + valid, new String(raw, UTF_8), self[0].config("ReceivedAppName"), self[0].config("ReceivedStructData") }), null);
        self[0].setLocalHost("127.0.0.1");
        self[0].setPort(port);
        self[0].setRemoteHost("127.0.0.1");
        self[0].setRemotePort(remotePort);
        return self[0];
    }

    /**
     * The receiver listens on port and sends to back; the sender sends to port and, over UDP,
     * listens on back, so the receiver's replies land in sentBack.
     */
    private void pair(boolean tcp) throws Exception {
        int port = freePort();
        int back = freePort();
        receiver = agent(received, port, back);
        // over TCP the sender listens on a free port of its own
        sender = agent(sentBack, tcp ? 0 : back, port);
        receiver.setTcpEnabled(tcp);
        sender.setTcpEnabled(tcp);
    }

    private static String[] next(BlockingQueue<String[]> queue) throws Exception {
        String[] m = queue.poll(10, TimeUnit.SECONDS);
        assertNotNull(m, "no message arrived");
        return m;
    }

    /**
     * JUnit makes a new instance for each test, so these fields are still null when a test fails
     * before pair(); otherwise both agents are deactivated whatever the outcome.
     */
    @AfterEach
    void stop() throws Exception {
        if (receiver != null)
            receiver.setActive(false);
        if (sender != null)
            sender.setActive(false);
    }

    @Test
    void udpRfc5424WithStructuredDataAndAReplyInRfc3164() throws Exception {
        pair(false);
        receiver.setActive(true);
        sender.setActive(true);
        // One structured data element with one parameter whose value holds double quotes; the
        // expected text below has them escaped with backslashes, as RFC 5424 requires inside a
        // PARAM-VALUE.
        for (String setting : new String[] { "Version=1", "AppName=billing", "MsgId=ID7", "SDElementCount=1", "SDElementId=ex@32473", "SDParamCount=1", "SDParamName[0]=k", "SDParamValue[0]=a \"b\"" })
            sender.config(setting);
        sender.sendMessage(4, 2, "disk full");
        String[] m = next(received);
        assertArrayEquals(new String[] { "4", "2", "disk full", "true", "billing", "[ex@32473 k=\"a \\\"b\\\"\"]" },
            new String[] { m[0], m[1], m[4], m[5], m[7], m[8] });
        // 24 characters ending in Z fit a UTC time with milliseconds in the form
        // yyyy-MM-ddTHH:mm:ss.SSSZ.
        assertTrue(m[2].endsWith("Z") && m[2].length() == 24, m[2]);
        // receiving a version 1 message leaves the receiver sending version 0
        receiver.sendMessage(1, 6, "ok");
        m = next(sentBack);
        // Priority 14 is facility 1 times 8 plus severity 6; then comes an RFC 3164 timestamp of
        // the form Mmm d hh:mm:ss with a space-padded day, a host field and the text, with no
        // version number.
        assertTrue(m[6].matches("<14>[A-Z][a-z]{2} [ \\d]\\d \\d\\d:\\d\\d:\\d\\d \\S+ ok"), m[6]);
        assertEquals("true", m[5]);
        // and receiving that version 0 reply leaves the sender sending version 1
        sender.sendMessage(4, 2, "again");
        // 34 is 4 times 8 plus 2, and the 1 after it is the RFC 5424 version.
        assertTrue(next(received)[6].startsWith("<34>1 "));
    }

    @Test
    void tcpOctetCountedAndDelimited() throws Exception {
        pair(true);
        receiver.setActive(true);
        sender.sendMessage(3, 4, "first");
        // The first message is framed before any delimiter is set, which the test name gives as
        // octet counting; setting the delimiter to 10, a newline, switches the second to delimited
        // framing, and the receiver must split both out in order.
        sender.config("TCPMessageDelimiter=10");
        sender.sendMessage(3, 5, "second line");
        assertEquals("first", next(received)[4]);
        String[] m = next(received);
        assertArrayEquals(new String[] { "3", "5", "second line", "true" }, new String[] { m[0], m[1], m[4], m[5] });
    }

    @Test
    void tlsWithThePeersCertificate(@TempDir Path dir) throws Exception {
        File store = dir.resolve("syslog.p12").toFile();
        // keytool writes a self-signed EC key pair for CN=localhost into a PKCS12 store under the
        // password that SshHostKey receives next; a non-zero exit fails the test at once.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keyalg", "EC",
            "-alias", "syslog", "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        // The same object serves as the receiver's own certificate and later as the one
        // certificate the sender accepts.
        SshHostKey cert = new SshHostKey(3, Files.readAllBytes(store.toPath()), "secret", "*");
        pair(true);
        receiver.setSslEnabled(true);
        receiver.setSslCertificate(cert);
        receiver.setActive(true);
        sender.setSslEnabled(true);
        // a self-signed peer is refused unless its certificate is the one accepted
        assertThrows(FtpException.class, () -> sender.sendMessage(1, 1, "refused"));
        sender.setActive(false);
        sender.setSslServerCert(cert);
        sender.sendMessage(1, 1, "over tls");
        assertEquals("over tls", next(received)[4]);
        // Only the second message may arrive: another one within 200 ms would mean the refused
        // attempt was delivered after all.
        assertNull(received.poll(200, TimeUnit.MILLISECONDS));
    }

    private String[] fromLogger(String... args) throws Exception {
        String[] command = new String[args.length + 7];
        System.arraycopy(new String[] { "logger", "--udp", "--server", "127.0.0.1", "--port", "" + receiver.getPort(), "-t" }, 0, command, 0, 7);
        System.arraycopy(args, 0, command, 7, args.length);
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return next(received);
    }

    @Test
    void messagesFromLoggerAndAnInvalidOne() throws Exception {
        pair(false);
        receiver.setActive(true);
        String[] m = fromLogger("cron", "-p", "mail.warning", "--rfc5424", "backup done");
        // mail.warning gives facility 2 and severity 4; in RFC 5424 mode the -t tag arrives as the
        // app name at index 7.
        assertArrayEquals(new String[] { "2", "4", "backup done", "true", "cron" }, new String[] { m[0], m[1], m[4], m[5], m[7] });
        // In RFC 5424 mode logger adds a timeQuality structured data element of its own.
        assertTrue(m[8].startsWith("[timeQuality "), m[8]);
        assertFalse(m[3].isEmpty());
        m = fromLogger("cron", "-p", "local3.info", "--rfc3164", "rotated");
        // local3 is facility 16 plus 3, giving 19, and info is severity 6; in RFC 3164 the tag
        // stays in the text as cron: rotated.
        assertArrayEquals(new String[] { "19", "6", "cron: rotated", "true" }, new String[] { m[0], m[1], m[4], m[5] });
        assertFalse(m[3].isEmpty());
        // A datagram with no <PRI> prefix is still handed to the listener, with the valid flag at
        // index 5 set to false.
        try (DatagramSocket raw = new DatagramSocket()) {
            byte[] junk = "no priority here".getBytes(UTF_8);
            raw.send(new DatagramPacket(junk, junk.length, InetAddress.getLoopbackAddress(), receiver.getPort()));
        }
        assertEquals("false", next(received)[5]);
    }
}

/*
 * Runs an FtpListener once for the class on a free loopback port. It serves a temporary home
 * directory to one user, with TLS from a PKCS12 key store that keytool makes first. Clients then
 * log in, transfer, list, rename and delete files through commons-net FTPClient and FTPSClient,
 * the curl and python3 tools, or a raw socket that sends commands and reads the reply lines in
 * order. Results are checked in the home directory itself. One test instead runs a single
 * FtpCommandSession with active mode switched off.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.TimeZone;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPSClient;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FtpListener on a free loopback port, with a key store made by keytool; clients: commons-net and curl. */
class FtpCommandSessionTest {

    @TempDir
    static Path home;
    /**
     * home is what the server serves; work holds the key store and local files for curl and is not
     * passed to the server as its home.
     */
    @TempDir
    static Path work;
    /**
     * Shared by every test and set once in startServer.
     */
    static int port;

    @BeforeAll
    static void startServer() throws Exception {
        Path store = work.resolve("ftp.p12");
        // keytool from the running JDK makes a self-signed RSA key for localhost in a PKCS12
        // store; a non-zero exit fails the whole class.
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "ftp", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", "ftpstore").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        // A free port is found by binding port 0 and closing the socket again, then handed to the
        // listener.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Thread server = new Thread(() -> {
            try {
                // Arguments in order: port, home directory, user, password, key store and key
                // store password.
                FtpListener.main(new String[]{port + "", home.toString(), "ftpuser", "ftppw", store.toString(), "ftpstore"});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        server.setDaemon(true);
        server.start();
        // Polls up to 50 times, 100 ms apart, until a connection succeeds; if none does, the loop
        // simply ends and the tests fail when they connect.
        for (int i = 0; i < 50; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }

    static FTPClient login(FTPClient ftp) throws Exception {
        ftp.connect("127.0.0.1", port);
        assertTrue(ftp.login("ftpuser", "ftppw"));
        // Passive mode makes the client open the data connections, and binary type keeps the bytes
        // unchanged.
        ftp.enterLocalPassiveMode();
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        return ftp;
    }

    static String retrieve(FTPClient ftp, String path) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // retrieveFile reports failure only as false, so the last reply becomes the assertion
        // message.
        assertTrue(ftp.retrieveFile(path, out), ftp.getReplyString());
        return out.toString();
    }

    @Test
    void commonsNetLogsInListsTransfersRenamesAndDeletes() throws Exception {
        FTPClient refused = new FTPClient();
        refused.connect("127.0.0.1", port);
        assertFalse(refused.login("ftpuser", "wrong"));
        assertEquals(530, refused.getReplyCode());
        refused.disconnect();

        FTPClient ftp = login(new FTPClient());
        assertTrue(ftp.storeFile("a.txt", new ByteArrayInputStream("0123456789".getBytes())));
        assertEquals("0123456789", Files.readString(home.resolve("a.txt")));
        // REST 5 then STOR: the first five bytes stay and the eight new bytes are written from
        // there, giving 13 bytes.
        ftp.setRestartOffset(5);
        assertTrue(ftp.storeFile("a.txt", new ByteArrayInputStream("abcdefgh".getBytes())), ftp.getReplyString());
        assertEquals("01234abcdefgh", Files.readString(home.resolve("a.txt")));
        // APPE adds one byte, so the file is 14 bytes, which LIST and SIZE report below.
        assertTrue(ftp.appendFile("a.txt", new ByteArrayInputStream("!".getBytes())));
        assertEquals("01234abcdefgh!", retrieve(ftp, "a.txt"));

        FTPFile[] list = ftp.listFiles();
        assertEquals(1, list.length);
        assertEquals("a.txt", list[0].getName());
        assertEquals(14, list[0].getSize());
        assertTrue(ftp.makeDirectory("dir"));
        // Sorted before comparing, so the listing order does not matter.
        assertArrayEquals(new String[]{"a.txt", "dir"}, java.util.Arrays.stream(ftp.listNames()).sorted().toArray());
        assertEquals("14", ftp.getSize("a.txt"));

        // In MODE Z both the upload and the download go through deflate; stream mode is then
        // restored for the commands that follow.
        assertTrue(ftp.setFileTransferMode(FTP.DEFLATE_TRANSFER_MODE));
        assertTrue(ftp.storeFile("z.txt", new ByteArrayInputStream("deflated ".repeat(100).getBytes())));
        assertEquals("deflated ".repeat(100), retrieve(ftp, "z.txt"));
        assertTrue(ftp.setFileTransferMode(FTP.STREAM_TRANSFER_MODE));

        assertTrue(ftp.rename("a.txt", "b.txt"));
        assertTrue(ftp.deleteFile("b.txt"));
        assertTrue(ftp.removeDirectory("dir"));
        assertFalse(Files.exists(home.resolve("b.txt")) || Files.exists(home.resolve("dir")));
        ftp.logout();
        ftp.disconnect();
    }

    @Test
    void timesAreUtcUnderAnotherZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A default zone nine hours from UTC would shift any time that the server formats in local
        // time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            FTPClient ftp = login(new FTPClient());
            assertTrue(ftp.storeFile("t.txt", new ByteArrayInputStream("t".getBytes())));
            // A time given as UTC must set the file's time to that instant and come back unchanged
            // through MDTM, MLST and MLSD.
            assertTrue(ftp.setModificationTime("t.txt", "20200102030405"));
            assertEquals(Instant.parse("2020-01-02T03:04:05Z"), Files.getLastModifiedTime(home.resolve("t.txt")).toInstant());
            assertEquals(Instant.parse("2020-01-02T03:04:05Z"), ftp.mdtmInstant("t.txt"));
            assertEquals(Instant.parse("2020-01-02T03:04:05Z"), ftp.mlistFile("t.txt").getTimestamp().toInstant());
            assertEquals(Instant.parse("2020-01-02T03:04:05Z"), ftp.mlistDir()[0].getTimestamp().toInstant());
            assertTrue(ftp.deleteFile("t.txt"));
            ftp.disconnect();
        } finally {
            // Restores the JVM default zone for the other tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void ftpsWithCommonsNetAndCurl() throws Exception {
        // false means explicit TLS: AUTH on the plain control connection rather than implicit TLS.
        FTPSClient ftps = new FTPSClient(false);
        // The server's certificate is self-signed, so every certificate is accepted.
        ftps.setTrustManager(org.apache.commons.net.util.TrustManagerUtils.getAcceptAllTrustManager());
        login(ftps);
        // PBSZ 0 and PROT P put the data connections under TLS as well.
        ftps.execPBSZ(0);
        ftps.execPROT("P");
        assertTrue(ftps.storeFile("s.txt", new ByteArrayInputStream("secret".getBytes())), ftps.getReplyString());
        assertEquals("secret", retrieve(ftps, "s.txt"));
        ftps.disconnect();

        // 400000 bytes from a seeded Random, so the content is the same on each run and spans many
        // 16 KB TLS records.
        byte[] data = new byte[400_000];
        new java.util.Random(1).nextBytes(data);
        Files.write(work.resolve("up.bin"), data);
        String url = "ftp://127.0.0.1:" + port + "/";
        for (int i = 0; i < 3; i++) { // TLS 1.3: an upload ends whole
            // With -sS a successful upload prints nothing, so empty output means success, and the
            // whole file must arrive on each of the three runs.
            assertEquals("", curl("--ssl-reqd", "--tlsv1.3", "-k", "-T", work.resolve("up.bin").toString(), url + "c.bin"));
            assertArrayEquals(data, Files.readAllBytes(home.resolve("c.bin")));
        }
        // --ftp-ssl-reqd requires TLS for the download, and -k skips the certificate check.
        assertEquals("secret", curl("--ftp-ssl-reqd", "-k", url + "s.txt"));
    }

    @Test
    void ftpsDataUnderTls12WithSessionTickets() throws Exception { // Python's ssl (OpenSSL) offers session tickets
        String py = "import ftplib, io, ssl\n"
                + "c = ssl.create_default_context(); c.check_hostname = False; c.verify_mode = ssl.CERT_NONE\n"
                + "c.maximum_version = ssl.TLSVersion.TLSv1_2\n"
                + "f = ftplib.FTP_TLS(context=c); f.connect('127.0.0.1', " + port + "); f.login('ftpuser', 'ftppw')\n"
                + "f.prot_p(); f.storbinary('STOR p.txt', io.BytesIO(b'twelve')); f.voidcmd('NOOP'); f.quit()\n";
        // Error output is merged into the output, so a failure in the script shows up in the
        // assertion message.
        Process p = new ProcessBuilder("python3", "-c", py).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        // The file stored over the TLS 1.2 data connection must be complete; it is then removed.
        assertEquals("twelve", Files.readString(home.resolve("p.txt")));
        Files.delete(home.resolve("p.txt"));
    }

    static String curl(String... args) throws Exception {
        // Four fixed arguments come first: -sS for quiet output that still shows errors, and -u
        // with the user and password.
        String[] cmd = new String[args.length + 4];
        cmd[0] = "curl";
        cmd[1] = "-sS";
        cmd[2] = "-u";
        cmd[3] = "ftpuser:ftppw";
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // A non-zero exit fails the test, with curl's combined output as the message.
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @Test
    void transferWithoutDataConnectionFails() throws Exception {
        // A port whose socket was just closed, so a PORT command pointing at it finds nothing
        // listening.
        int closed;
        try (ServerSocket probe = new ServerSocket(0)) {
            closed = probe.getLocalPort();
        }
        Files.writeString(home.resolve("r.txt"), "r");
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            assertTrue(in.readLine().startsWith("220"));
            // All commands go out at once and the replies are read in order: RETR with no data
            // connection set up gives 150 then 425, NOOP and PORT each give 200, and RETR to the
            // closed port gives 150 then 426.
            out.print("USER ftpuser\r\nPASS ftppw\r\nRETR x.txt\r\nNOOP\r\nPORT 127,0,0,1," + (closed >> 8) + ","
                    + (closed & 255) + "\r\nRETR r.txt\r\n");
            out.flush();
            assertTrue(in.readLine().startsWith("331"));
            assertTrue(in.readLine().startsWith("230"));
            assertTrue(in.readLine().startsWith("150"));
            assertTrue(in.readLine().startsWith("425"));
            assertTrue(in.readLine().startsWith("200"));
            assertTrue(in.readLine().startsWith("200"));
            assertTrue(in.readLine().startsWith("150"));
            assertTrue(in.readLine().startsWith("426"));
            out.print("RETR r.txt\r\nPWD\r\n"); // the used data connection is gone
            out.flush();
            assertTrue(in.readLine().startsWith("150"));
            assertTrue(in.readLine().startsWith("425"));
            assertTrue(in.readLine().startsWith("257"));
        } finally {
            Files.delete(home.resolve("r.txt"));
        }
    }

    @Test
    void aborDuringAnUploadEndsTheUpload() throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            // The lines read next are the greeting, 331 and 230; the fourth is the PASV reply.
            out.print("USER ftpuser\r\nPASS ftppw\r\nPASV\r\n");
            out.flush();
            in.readLine();
            in.readLine();
            in.readLine();
            // The six numbers in parentheses are h1 to h4, p1 and p2, and the data port is
            // p1*256+p2.
            String[] pasv = in.readLine().replaceAll(".*\\((.*)\\).*", "$1").split(",");
            try (Socket data = new Socket("127.0.0.1", Integer.parseInt(pasv[4]) * 256 + Integer.parseInt(pasv[5]))) {
                out.print("STOR u.bin\r\n");
                out.flush();
                assertTrue(in.readLine().startsWith("150"));
                // Part of an upload is sent, then ABOR goes out on the control connection while
                // the data socket is still open.
                data.getOutputStream().write(new byte[1000]);
                out.print("ABOR\r\n");
                out.flush();
                // The interrupted STOR fails with 450 naming the file, and ABOR itself is then
                // answered with 226.
                assertTrue(in.readLine().startsWith("450 Failed to upload file \"/u.bin\""));
                assertTrue(in.readLine().startsWith("226"));
            }
        } finally {
            Files.deleteIfExists(home.resolve("u.bin"));
        }
    }

    @Test
    void uniqueNameInADirectoryWithADot() throws Exception {
        FTPClient ftp = login(new FTPClient());
        assertTrue(ftp.makeDirectory("d.x"));
        assertTrue(ftp.storeFile("d.x/f", new ByteArrayInputStream("1".getBytes())));
        // STOU on the existing d.x/f must add the digit to the file name, giving f0, and leave the
        // dot in the directory name alone.
        assertTrue(ftp.storeUniqueFile("d.x/f", new ByteArrayInputStream("2".getBytes())), ftp.getReplyString());
        assertEquals("2", Files.readString(home.resolve("d.x/f0")));
        assertTrue(ftp.deleteFile("d.x/f") && ftp.deleteFile("d.x/f0") && ftp.removeDirectory("d.x"));
        ftp.disconnect();
    }

    @Test
    void eprtRefusedWhenActiveModeIsOff() throws Exception {
        // Same home and account as the listener, port 0, and active mode switched off.
        ServerConfig config = new ServerConfig(0, home.toString(), "ftpuser", "ftppw") {
            @Override
            boolean isActiveModeEnabled() {
                return false;
            }
        };
        // A single FtpCommandSession runs on the one connection this socket accepts, without
        // FtpListener.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                try {
                    new FtpCommandSession(config, listener.accept(), null, "").run();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            t.setDaemon(true);
            t.start();
            FTPClient ftp = new FTPClient();
            ftp.connect("127.0.0.1", listener.getLocalPort());
            assertTrue(ftp.login("ftpuser", "ftppw"));
            // EPRT is refused, the call throws, and its message must carry the 421 code.
            Exception refused = assertThrows(Exception.class, () -> ftp.eprt(InetAddress.getLoopbackAddress(), 2000));
            assertTrue(refused.getMessage().contains("421"), refused.getMessage()); // commons-net closes on a 421
            ftp.disconnect();
        }
    }
}

/*
 * Runs SshClient against a live SSH server and Kerberos KDC. Their host, port, key directory, user
 * and password come from environment variables, each with a default. The Session listener gathers
 * channel output, the exit status and disconnects, and answers keyboard prompts. client builds a
 * configured SshClient around a Session, and run starts a command and pumps processEvents until
 * its channel is gone. The tests cover password, key, keyboard-interactive and GSSAPI logins, host
 * key checks, algorithm choices, shell and sftp channels, and reconnecting after the server drops
 * the link.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Base64;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Against the sshd and KDC that .ci/run starts (same settings and defaults). */
class SshClientTest {
    static final String HOST = env("SSH_TEST_HOST", "localhost");
    static final int PORT = Integer.parseInt(env("SSH_TEST_PORT", "22022"));
    static final String DIR = env("SSH_TEST_DIR", "/tmp/drarilio-ssh");
    static final String USER = env("SSH_TEST_USER", "sshtest");
    static final String PASSWORD = env("SSH_TEST_PASSWORD", "sshtest-pw1");

    /**
     * An unset or empty variable falls back to the default.
     */
    static String env(String name, String def) {
        String v = System.getenv(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** Collects a channel's output and exit status. */
    static class Session implements ClientEventListener, ClientCallbacks {
        final StringBuilder out = new StringBuilder();
        /**
         * Stays -1 until a channel request brings an exit status, so a missing status is told
         * apart from exit 0.
         */
        int status = -1;
        /**
         * Counted by onDisconnected; the reconnect test expects exactly one.
         */
        int disconnects;
        /**
         * Holds the last non-empty prompt the server sent, and stays null if none came.
         */
        String prompted;

        @Override
        public void onChannelData(String ch, byte[] data, int streamType) {
            // Data of every stream type goes to one buffer, and each chunk is decoded as UTF-8.
            out.append(new String(data, StandardCharsets.UTF_8));
        }

        @Override
        public void onChannelRequestInfo(String ch, String type, byte[] data) {
            // Reads the first four bytes of the request data as an int, whatever the request type.
            // For exit-status, that field is the exit code.
            status = new SftpBuffer(data).readInt();
        }

        @Override
        public void onDisconnected(int code, String description) {
            disconnects++;
        }

        @Override
        public void onPrompt(String name, String instruction, String prompt, String[] response, boolean echo) {
            // Empty prompts are left unanswered. Any other prompt gets the test password in the
            // first response slot, which is how keyboard-interactive login succeeds.
            if (!prompt.isEmpty()) {
                prompted = prompt;
                response[0] = PASSWORD;
            }
        }
    }

    static SshClient client(Session s, String config) {
        SshClient ssh = new SshClient(s, null);
        // The settings come one per line and each is passed to config on its own; null means no
        // settings.
        for (String setting : config == null ? new String[0] : config.split("\n")) {
            ssh.config(setting);
        }
        // Host keys are accepted without a check. The host key test builds its clients itself so
        // that this stays off.
        ssh.setAcceptAnyHostKey(true);
        ssh.setUserName(USER);
        return ssh;
    }

    static String run(SshClient ssh, Session s, String command) {
        // Drops the output of earlier commands so only this command's output is returned.
        s.out.setLength(0);
        String ch = ssh.runCommand(command);
        // Pumps events until the channel is gone or 100 rounds pass. Output and exit status reach
        // the Session during these calls.
        for (int i = 0; i < 100 && ssh.getChannel(ch) != null; i++) {
            ssh.processEvents();
        }
        // Trimmed so the trailing newline from echo does not count.
        return s.out.toString().trim();
    }

    @Test
    void passwordLoginRunsCommandAndLogsOff() {
        Session s = new Session();
        SshClient ssh = client(s, null);
        ssh.setPassword(PASSWORD);
        ssh.connect(HOST, PORT);
        // The exit 3 after the echo arrives as the exit-status request that sets status.
        assertEquals("hello", run(ssh, s, "echo hello; exit 3"));
        assertEquals(3, s.status);
        ssh.logoff();
        assertFalse(ssh.isConnected());
    }

    @Test
    void wrongPasswordIsRefused() {
        // Keyboard-interactive fallback is off because Session would answer its prompt with the
        // right password and the login would succeed.
        SshClient ssh = client(new Session(), "FallbackKeyboardAuth=false");
        ssh.setPassword("not-the-password");
        FtpException e = assertThrows(FtpException.class, () -> ssh.connect(HOST, PORT));
        assertEquals(1032, e.getCode());
    }

    @Test
    void publicKeyLoginWithOpenSshAndPemKeyFiles(@TempDir Path tmp) throws Exception {
        // the RSA key also as PKCS#1 ("BEGIN RSA PRIVATE KEY") and PKCS#8 ("BEGIN PRIVATE KEY") PEM files
        for (String form : new String[]{"PEM", "PKCS8"}) {
            Path copy = Files.copy(Paths.get(DIR, "id_rsa"), tmp.resolve(form), StandardCopyOption.COPY_ATTRIBUTES);
            // ssh-keygen -p with empty old and new passphrases rewrites the copy in place in the
            // -m format, PEM or PKCS8. If it exits non-zero, its output becomes the failure
            // message.
            Process p = new ProcessBuilder("ssh-keygen", "-p", "-q", "-N", "", "-P", "", "-m", form, "-f", copy + "")
                    .redirectErrorStream(true).start();
            assertEquals(0, p.waitFor(), new String(p.getInputStream().readAllBytes()));
        }
        // The two temporary paths are absolute, so resolving them against DIR returns them
        // unchanged, while the first two names are read from DIR.
        for (String key : new String[]{"id_ed25519", "id_rsa", tmp + "/PEM", tmp + "/PKCS8"}) {
            Session s = new Session();
            SshClient ssh = client(s, null);
            ssh.setClientKey(new SshHostKey(6, Paths.get(DIR).resolve(key).toString().getBytes(), "", ""));
            ssh.connect(HOST, PORT);
            assertEquals(USER, run(ssh, s, "whoami"), key);
            ssh.logoff();
        }
    }

    @Test
    void keyboardInteractiveAnswersThePrompt() {
        Session s = new Session();
        SshClient ssh = client(s, null);
        // No password is set, so the login goes through the keyboard-interactive prompt that
        // Session answers.
        ssh.connect(HOST, PORT);
        assertTrue(s.prompted.toLowerCase().contains("password"), s.prompted);
        assertEquals("ok", run(ssh, s, "echo ok"));
        ssh.logoff();
    }

    @Test
    void gssapiWithMicAndGssKeyExchangeLogInThroughTheKdc() {
        // the second offers only a gss group name (Kerberos 5 suffix); it logs in by gssapi-keyex, tried before the password
        for (String kex : new String[]{null, "SSHKeyExchangeAlgorithms=gss-group16-sha512-toWM5Slw5Ew8Mqkay+al2g=="}) {
            Session s = new Session();
            // Realm and KDC port come from KRB5_TEST_REALM and KRB5_TEST_PORT, with fixed defaults
            // when unset. The optional key exchange setting is added as one more line.
            SshClient ssh = client(s, "KerberosRealm=" + env("KRB5_TEST_REALM", "DRARILIO.TEST") + "\n"
                    + "KerberosKDC=127.0.0.1:" + env("KRB5_TEST_PORT", "28088") + "\nAutoSetKerberosProps=true"
                    + (kex == null ? "" : "\n" + kex));
            if (kex == null) {
                ssh.setAuthMode(5);
            }
            ssh.setPassword(PASSWORD);
            ssh.connect(HOST, PORT);
            assertEquals(USER, run(ssh, s, "whoami"));
            ssh.logoff();
        }
    }

    @Test
    void hostKeyIsRefusedUnlessAcceptedOrItsFingerprintGiven() throws Exception {
        // The second space-separated field of the .pub file is the Base64 key blob. Its SHA-256
        // digest is printed as colon-separated lowercase hex, two digits per byte, the form the
        // accepted-fingerprint setting matches.
        String[] pub = Files.readString(Paths.get(DIR, "ssh_host_ed25519_key.pub")).trim().split(" ");
        StringBuilder fp = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(Base64.getDecoder().decode(pub[1]))) {
            fp.append(fp.length() > 0 ? ":" : "").append(String.format("%02x", b));
        }
        // a fingerprint that matches neither the SHA256 nor the SHA1 one leaves it to onServerKey (refused: 1030);
        // the blank name's (and the MD5 query's) fingerprint is empty
        String wrong = "SSHAcceptServerHostKeyFingerPrint=00:11";
        // Each case pairs a setting with an outcome. 1030 means connect must throw that code.
        // onServerKey means the override accepts the key and the MD5 value read there is empty. 0
        // means the fingerprint in the comma list accepts the key, so the override never runs and
        // md5 stays null.
        String[][] cases = {{wrong, "1030"}, {wrong, "onServerKey"}, {null, "1030"},
                {"SSHAcceptServerHostKeyFingerPrint=ab:cd," + fp, "0"}};
        for (String[] c : cases) {
            // One-element arrays let the anonymous listener reach the client created after it and
            // pass the MD5 value back to the test.
            SshClient[] client = new SshClient[1];
            String[] md5 = new String[1];
            SshClient ssh = client[0] = new SshClient(c[1].equals("onServerKey") ? new Session() {
                @Override
                public void onServerKey(byte[] key, String f, String alg, String from, String to, String e, boolean[] accept) {
                    md5[0] = client[0].config("SSHFingerPrintMD5");
                    accept[0] = true;
                }
            } : new Session(), null);
            // Only ssh-ed25519 is offered, so the server presents the key whose fingerprint was
            // computed above.
            ssh.config("SSHHostKeyAlgorithms=ssh-ed25519");
            if (c[0] != null) {
                ssh.config(c[0]);
            }
            // setAcceptAnyHostKey is not called here, so acceptance rests only on the fingerprint
            // setting or onServerKey.
            ssh.setUserName(USER);
            ssh.setPassword(PASSWORD);
            if (!c[1].equals("1030")) {
                ssh.connect(HOST, PORT);
                assertTrue(ssh.isConnected());
                assertEquals(c[1].equals("0") ? null : "", md5[0]);
                ssh.logoff();
            } else {
                FtpException e = assertThrows(FtpException.class, () -> ssh.connect(HOST, PORT));
                assertEquals(Integer.parseInt(c[1]), e.getCode());
            }
        }
    }

    @Test
    void everyKeyExchangeCipherAndMacWorks() {
        // Each setting changes one algorithm family and leaves the others at their defaults. Every
        // one must still log in and run echo.
        String[] settings = {"SSHKeyExchangeAlgorithms=ecdh-sha2-nistp256",
                "SSHKeyExchangeAlgorithms=diffie-hellman-group-exchange-sha256",
                "SSHKeyExchangeAlgorithms=diffie-hellman-group14-sha256",
                "SSHHostKeyAlgorithms=ecdsa-sha2-nistp256", "SSHHostKeyAlgorithms=rsa-sha2-512",
                "SSHEncryptionAlgorithms=aes256-gcm@openssh.com", "SSHEncryptionAlgorithms=aes192-ctr",
                "SSHMacAlgorithms=hmac-sha2-512", "SSHMacAlgorithms=hmac-sha1"};
        for (String setting : settings) {
            Session s = new Session();
            SshClient ssh = client(s, setting);
            ssh.setPassword(PASSWORD);
            ssh.connect(HOST, PORT);
            // The setting is the failure message, naming the algorithm that failed.
            assertEquals("hi", run(ssh, s, "echo hi"), setting);
            ssh.logoff();
        }
    }

    @Test
    void shellAndSubsystemChannels() {
        Session s = new Session();
        SshClient ssh = client(s, null);
        ssh.setPassword(PASSWORD);
        ssh.connect(HOST, PORT);
        String shell = ssh.openChannel("session");
        // The shell reads its command from channel data. exit 5 closes the channel and reports
        // status 5.
        ssh.startService(shell, "shell", null);
        ssh.sendChannelData(shell, "echo from-shell; exit 5\n".getBytes());
        for (int i = 0; i < 100 && ssh.getChannel(shell) != null; i++) {
            ssh.processEvents();
        }
        assertTrue(s.out.toString().contains("from-shell\n"), s.out.toString());
        assertEquals(5, s.status);

        String sftp = ssh.openChannel("session");
        ssh.startService(sftp, "subsystem", "sftp");
        s.out.setLength(0);
        ssh.sendChannelData(sftp, new byte[]{0, 0, 0, 5, 1, 0, 0, 0, 3}); // SSH_FXP_INIT, version 3
        // Waits for at least 9 bytes, the size of a version reply with no extensions: four for the
        // length, one for the type and four for the version.
        for (int i = 0; i < 100 && s.out.length() < 9; i++) {
            ssh.processEvents();
        }
        // Index 4 is the packet type, after the four-byte length.
        assertEquals(2, s.out.charAt(4)); // SSH_FXP_VERSION
        ssh.logoff();
    }

    @Test
    void reconnectsAfterTheServerDropsTheConnection() throws Exception {
        Session s = new Session();
        SshClient ssh = client(s, "AutoReconnect=1\nRetryInterval=1");
        ssh.setPassword(PASSWORD);
        ssh.connect(HOST, PORT);
        // $PPID in the remote shell is its parent process on the server, so killing it after a
        // second drops the connection while the client waits.
        ssh.runCommand("sleep 1; kill $PPID");
        // Pumps events every 100 ms, for about ten seconds at most, until a disconnect has been
        // seen and the client is connected again. AutoReconnect=1 with RetryInterval=1 makes the
        // client reconnect by itself.
        for (int i = 0; i < 100 && (s.disconnects == 0 || !ssh.isConnected()); i++) {
            ssh.processEvents();
            Thread.sleep(100);
        }
        // Exactly one disconnect is expected, and the new connection must be able to run a
        // command.
        assertEquals(1, s.disconnects);
        assertTrue(ssh.isConnected());
        assertEquals("again", run(ssh, s, "echo again"));
        ssh.logoff();
    }
}

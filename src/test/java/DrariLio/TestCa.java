/*
 * Prepares shared test fixtures once per JVM: file() runs the CA script on first use, and
 * responderUrl() starts one openssl OCSP process over the CA's files and destroys it at JVM exit.
 * Both methods are synchronized, so tests running in parallel share a single CA and a single
 * responder.
 */
package DrariLio;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The test CA made by .ci/test-ca.sh (in test.ca.dir) and an `openssl ocsp` responder
 * answering for it on loopback (port ocsp.port).
 */
final class TestCa {
    /**
     * System properties override these defaults.
     */
    static final Path DIR = Paths.get(System.getProperty("test.ca.dir", "target/test-ca")).toAbsolutePath();
    static final int OCSP_PORT = Integer.getInteger("ocsp.port", 18889);
    private static boolean made;
    private static Process responder;

    /**
     * made is set only after run() returns, and run() throws on a non-zero exit, so a failed
     * script is run again on the next call.
     */
    static synchronized Path file(String name) throws Exception {
        if (!made)
            run(Paths.get("."), "bash", ".ci/test-ca.sh", DIR.toString());
        made = true;
        return DIR.resolve(name);
    }

    static byte[] certificate(String name) throws Exception {
        return OcspCheck.readCertificate(file(name).toString());
    }

    static void run(Path dir, String... command) throws Exception {
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        if (process.waitFor() != 0)
            throw new IllegalStateException(String.join(" ", command) + " failed");
    }

    /** Starts the responder once and returns its URL. */
    static synchronized String responderUrl() throws Exception {
        // Makes sure the CA files exist before openssl reads index.txt and the signer files from
        // DIR.
        file("index.txt");
        if (responder == null) {
            responder = new ProcessBuilder("openssl", "ocsp", "-index", "index.txt", "-port", "" + OCSP_PORT,
                "-rsigner", "ocsp.crt", "-rkey", "ocsp.key", "-CA", "ca.crt")
                .directory(DIR.toFile()).redirectErrorStream(true)
                .redirectOutput(DIR.resolve("ocsp.log").toFile()).start();
            Runtime.getRuntime().addShutdownHook(new Thread(responder::destroy));
            // openssl prints ACCEPT once it listens (a probing connection would hang it)
            Path log = DIR.resolve("ocsp.log");
            // Checks the log every 100 ms and gives up once the process has died or after 51
            // waits, about five seconds.
            for (int i = 0; !Files.readString(log).contains("ACCEPT"); i++) {
                if (!responder.isAlive() || i > 50)
                    throw new IllegalStateException("openssl ocsp did not start, see " + log);
                Thread.sleep(100);
            }
        }
        // Later calls skip the start and return the same URL.
        return "http://127.0.0.1:" + OCSP_PORT;
    }
}

/*
 * Tests `SftpSession`. The first tests drive OpenSSH's `sftp` client in batch mode against
 * `SftpLauncher` serving the `home` folder. The rest speak SFTP version 3 directly over a loopback
 * socket. For those, `start` performs INIT, `packet` writes length-prefixed requests, and `reply`
 * and `status` read the answers. `ServerContext` subclasses veto operations through the `int[]`
 * status slot of their events.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SftpSessionTest {

    @TempDir
    Path home;
    @TempDir
    Path local;

    /** Runs OpenSSH's sftp in batch mode on the launcher; returns its output. */
    String sftp(String... commands) throws Exception {
        // Commands go to a batch file, one per line, that `sftp -b` runs in order.
        Path batch = local.resolve("batch");
        Files.writeString(batch, String.join("\n", commands) + "\n");
        // The launcher runs from `target/classes`, so the classes must be compiled before this
        // test runs. `home` is passed as the served folder.
        String launcher = Paths.get(System.getProperty("java.home"), "bin", "java") + " -cp "
                + Paths.get("target/classes").toAbsolutePath() + " DrariLio.SftpLauncher " + home;
        // `-D` makes `sftp` start the given command and talk to it directly instead of going
        // through ssh. Errors are merged into the output so that the assertions can see the
        // messages.
        Process p = new ProcessBuilder("sftp", "-b", batch.toString(), "-D", launcher).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    @Test
    void sftpPutsGetsListsRenamesRemovesAndMakesDirectories() throws Exception {
        Files.writeString(home.resolve("a.txt"), "served");
        Files.writeString(local.resolve("up.txt"), "uploaded");
        String out = sftp("put " + local.resolve("up.txt") + " up.txt", "get a.txt " + local.resolve("got.txt"),
                "rename up.txt moved.txt", "mkdir dir", "mkdir gone", "rmdir gone", "rm a.txt", "ls -l");
        assertEquals("served", Files.readString(local.resolve("got.txt")));
        assertEquals("uploaded", Files.readString(home.resolve("moved.txt")));
        assertTrue(Files.isDirectory(home.resolve("dir")));
        assertFalse(Files.exists(home.resolve("gone")) || Files.exists(home.resolve("a.txt")));
        // The listing must show `moved.txt` at 8 bytes, the length of `"uploaded"`, with mode
        // `rw-r--r--`.
        assertTrue(out.matches("(?s).*\n-rw-r--r-- 1 \\S+ \\S+ 8 .* moved.txt\n.*"), out);
    }

    @Test
    void resumedUploadAndPathsOutsideTheHome() throws Exception {
        Files.writeString(home.resolve("part.txt"), "01234");
        Files.writeString(local.resolve("full.txt"), "0123456789");
        // In batch mode `sftp` stops at the first failing command unless the command starts with
        // `-`. The two commands meant to be refused carry that prefix so the run continues.
        String out = sftp("reput " + local.resolve("full.txt") + " part.txt", "-put " + local.resolve("full.txt") + " /../evil.txt",
                "-mkdir ../d");
        // `reput` resumes from the remote size. `part.txt` already holds 5 bytes, so only
        // `"56789"` is sent, and the file becomes the full ten characters.
        assertEquals("0123456789", Files.readString(home.resolve("part.txt")));
        assertTrue(out.contains("dest open \"/../evil.txt\": Permission denied"), out);
        assertTrue(out.contains("remote mkdir \"/../d\": Permission denied"), out);
        // Both refused paths resolve above the user root `/`, and nothing is created beside
        // `home`.
        assertFalse(Files.exists(home.getParent().resolve("evil.txt")) || Files.exists(home.getParent().resolve("d")));
    }

    static void packet(OutputStream out, int type, int id, Object... fields) throws Exception {
        SftpBuffer b = new SftpBuffer();
        // A length of 0 is written first as a placeholder and filled in once the body is complete.
        b.writeInt(0);
        b.writeByte((byte) type);
        b.writeInt(id);
        for (Object f : fields) {
            if (f instanceof String) {
                b.writeString((String) f);
            } else if (f instanceof Long) {
                b.writeLong((Long) f);
            } else {
                // Any field that is not a `String` or `Long` is cast to `Integer`. That is why
                // offsets are passed as `0L` and plain counts as `int`.
                b.writeInt((Integer) f);
            }
        }
        // The length covers everything after the 4-byte length field itself.
        b.setUInt32(0, b.getLength() - 4);
        out.write(b.toByteArray());
    }

    static SftpBuffer reply(DataInputStream in) throws Exception {
        // Reads one whole packet. The returned buffer starts at the type byte.
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        return new SftpBuffer(body);
    }

    @Test
    void eventsRefuseOperationsAndCheckFileHashes() throws Exception {
        Files.writeString(home.resolve("keep.txt"), "content");
        // Both events report a veto by setting `status[0]` during the preview call. The client
        // then receives that code, here 3 (`SSH_FX_PERMISSION_DENIED`).
        ServerContext vetoRemove = new ServerContext() {
            @Override
            void fireRemoveFile(String id, String user, String path, boolean preview, int[] status) {
                if (preview && path.endsWith("keep.txt")) {
                    status[0] = 3;
                }
            }

            @Override
            void fireRenameFile(String id, String user, String oldPath, String newPath, int flags, boolean preview,
                                int[] status) {
                if (preview && oldPath.equals("/keep.txt")) { // the virtual path
                    status[0] = 3;
                }
            }
        };
        try (ServerSocket listener = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
             Socket client = start(listener, vetoRemove)) {
            OutputStream out = client.getOutputStream();
            DataInputStream in = new DataInputStream(client.getInputStream());

            // Type 13 is `SSH_FXP_REMOVE`. The answer is an `SSH_FXP_STATUS` (101) carrying
            // request id 7 and the vetoed code.
            packet(out, 13, 7, "/keep.txt");
            SftpBuffer status = reply(in);
            assertEquals(101, status.readByte());
            assertEquals(7, status.readInt());
            assertEquals(3, status.readInt());
            assertTrue(Files.exists(home.resolve("keep.txt")));
            // Type 18 is `SSH_FXP_RENAME`, from `/keep.txt` to `/moved.txt`. It is refused in the
            // same way, and the file stays where it was.
            packet(out, 18, 9, "/keep.txt", "/moved.txt");
            assertEquals(3, status(in, 9));
            assertTrue(Files.exists(home.resolve("keep.txt")));

            // Type 200 is `SSH_FXP_EXTENDED`. The fields are: file name, hash list, start offset
            // 0, length 0 and block size 0. The test expects one SHA-256 hash of the whole file.
            packet(out, 200, 8, "check-file-name", "/keep.txt", "sha256", 0L, 0L, 0);
            SftpBuffer hash = reply(in);
            // `& 0xff` is needed because type 201 (`SSH_FXP_EXTENDED_REPLY`) does not fit a signed
            // byte.
            assertEquals(201, hash.readByte() & 0xff);
            hash.readInt();
            assertEquals("sha256", hash.readString());
            assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("content".getBytes()), hash.readBytes());
        }
    }

    static int status(DataInputStream in, int id) throws Exception {
        SftpBuffer status = reply(in);
        assertEquals(101, status.readByte());
        assertEquals(id, status.readInt());
        return status.readInt();
    }

    /** A version 3 session from home on an accepted socket; returns the client's end after INIT. */
    Socket start(ServerSocket listener, ServerContext context) throws Exception {
        // The client connects before `accept`. The listener's backlog holds the connection until
        // the session accepts it.
        Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort());
        // The timeout turns a session that never answers into a failed read instead of a hung
        // test.
        client.setSoTimeout(60000);
        SftpSession session = new SftpSession(context, listener.accept(), "test");
        session.setHomeDirectory(home.toString());
        session.setUserRoot("/");
        session.setMaxVersion(3);
        session.setTargetName("sftp");
        Channel ch = session.createChannel(null, "test", "sftp");
        context.addChannel(ch);
        // `serve` blocks for the life of the session, so it runs on its own thread while the test
        // writes requests.
        new Thread(() -> session.serve(ch)).start();
        // A 4-byte length of 5, then type 1 (`SSH_FXP_INIT`) and version 3. This matches
        // `setMaxVersion(3)`. Reply type 2 is `SSH_FXP_VERSION`.
        client.getOutputStream().write(new byte[]{0, 0, 0, 5, 1, 0, 0, 0, 3});
        assertEquals(2, reply(new DataInputStream(client.getInputStream())).readByte());
        return client;
    }

    @Test
    void handlesAndPacketLengths() throws Exception {
        // The backlog is 2 because two sessions are started on one listener: one for valid traffic
        // and one for a broken length.
        try (ServerSocket listener = new ServerSocket(0, 2, java.net.InetAddress.getLoopbackAddress());
             Socket client = start(listener, new ServerContext()); Socket bad = start(listener, new ServerContext())) {
            OutputStream out = client.getOutputStream();
            DataInputStream in = new DataInputStream(client.getInputStream());
            packet(out, 3, 1, "/w.txt", 0x1a, 0); // SSH_FXP_OPEN: write, create, truncate
            SftpBuffer handle = reply(in);
            assertEquals(102, handle.readByte());
            handle.readInt();
            String h = handle.readString();
            packet(out, 12, 2, h); // SSH_FXP_READDIR of a file handle
            // A handle opened on a file is not accepted for listing a directory, and the answer is
            // status 9.
            assertEquals(9, status(in, 2));
            // Type 6 is `SSH_FXP_WRITE`, at offset 0. Status 0 means the data was written.
            packet(out, 6, 3, h, 0L, "written once");
            assertEquals(0, status(in, 3));
            client.shutdownOutput(); // the last write is not dispatched again: no second status
            assertEquals(-1, in.read());
            assertEquals("written once", Files.readString(home.resolve("w.txt")));

            bad.getOutputStream().write(new byte[]{-1, -1, -1, -1, 0}); // a negative length ends the session
            assertEquals(-1, bad.getInputStream().read());
        }
    }

    @Test
    void checkFileHashesEachBlockOfAFileOverTwoGigabytes() throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(home.resolve("big").toFile(), "rw")) {
            // The file size is 2^31 + 4 bytes. Seeking there leaves the first two GiB unwritten.
            f.seek(1L << 31); // two sparse GiB, then "tail"
            f.write("tail".getBytes());
        }
        try (ServerSocket listener = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
             Socket client = start(listener, new ServerContext())) {
            // With 1 GiB blocks (`1 << 30`), the file splits into 3 blocks: [0, 2^30), [2^30,
            // 2^31) and the last 4 bytes.
            packet(client.getOutputStream(), 200, 1, "check-file-name", "/big", "sha1", 0L, 0L, 1 << 30);
            SftpBuffer hash = reply(new DataInputStream(client.getInputStream()));
            assertEquals(201, hash.readByte() & 0xff);
            hash.readInt();
            assertEquals("sha1", hash.readString());
            byte[] hashes = hash.readBytes();
            // Three 20-byte SHA-1 hashes are concatenated. Bytes 40 to 60 belong to the third
            // block, which holds only `"tail"`.
            assertEquals(3 * 20, hashes.length);
            assertArrayEquals(MessageDigest.getInstance("SHA-1").digest("tail".getBytes()), Arrays.copyOfRange(hashes, 40, 60));
        }
    }
}

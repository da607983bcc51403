/*
 * Exercises several small utilities of the package. A read/write lock is checked both in memory
 * across threads and through a lock file shared by two separate instances. A reference-counted
 * cache and a registry that closes resources last-registered-first are also covered. A ZIP writer
 * is checked by reading its output back with Commons Compress, and a byte builder and buffer
 * stream are checked with concrete strings. The lock test and the archive test place their files
 * in the temporary directory field, which JUnit supplies fresh for each test.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LockArchiveBytesTest {

	/**
	 * JUnit injects a new empty directory for each test method, so the lock file and out.zip never
	 * collide between runs.
	 */
	@TempDir
	Path dir;

	@Test
	void readLockBlocksWriteLockAcrossThreadsAndFileHandles() throws Exception {
		ModalLock lock = new ModalLock();
		lock.lockRead();
		CountDownLatch written = new CountDownLatch(1);
		Thread writer = new Thread(() -> {
			try {
				lock.lockWrite();
				written.countDown();
				lock.unlockWrite();
			} catch (JsonException ex) {
				throw new RuntimeException(ex);
			}
		});
		writer.start();
		// While the read lock is held, the writer thread must still be blocked after 200 ms, so
		// the latch must not have been counted down yet.
		assertFalse(written.await(200, TimeUnit.MILLISECONDS));
		lock.unlockRead();
		// Releasing the read lock must let the waiting writer in, and the latch then opens well
		// within the 5 second limit.
		assertTrue(written.await(5, TimeUnit.SECONDS));

		String path = dir.resolve("lock").toString();
		// Two instances on the same path act like separate handles to one lock file, so they must
		// exclude each other.
		ModalLock reader = new ModalLock(ModalLock.FILE_MODE, path);
		ModalLock other = new ModalLock(ModalLock.FILE_MODE, path);
		reader.lockRead(100);
		// The timed write attempt fails while the other instance holds the read lock, and the
		// failure is kept so getError can report it afterwards.
		assertThrows(JsonException.class, () -> other.lockWrite(100));
		assertTrue(other.getError().getMessage().contains("write lock"));
		reader.unlockRead();
		// Once the reader has unlocked, the same timed write attempt succeeds, and the lock file
		// can be written through getFile.
		other.lockWrite(100);
		other.getFile().writeBytes("x");
		other.unlockWrite();
		reader.release();
		other.release();
		// A lock built with the no-argument constructor has no backing file.
		assertNull(new ModalLock().getFile());
	}

	@Test
	void sharedEntriesCountedAndResourcesClosedLastFirst() {
		RefCountCache cache = new RefCountCache();
		SharedEntry a = cache.acquire("acct", Protocol.FTP, "user", "acct");
		assertSame(a, cache.acquire("acct", Protocol.FTP, "user", "acct"));
		// Counting: acquire, acquire gives 2, release gives 1, acquire gives 2, and two releases
		// give 0. Only at 0 is the entry dropped, so the next acquire builds a new one.
		cache.release("acct");
		assertSame(a, cache.acquire("acct", Protocol.FTP, "user", "acct"));
		cache.release("acct");
		cache.release("acct");
		assertNotSame(a, cache.acquire("acct", Protocol.FTP, "user", "acct"));
		// Plain entries follow the same rule: one acquire and one release leave nothing behind.
		SharedEntry p = cache.acquirePlain("p");
		cache.releasePlain("p");
		assertNotSame(p, cache.acquirePlain("p"));

		List<String> closed = new ArrayList<String>();
		ClosableRegistry registry = new ClosableRegistry();
		Resource r2 = () -> closed.add("2");
		registry.register(() -> closed.add("1"));
		registry.register(r2);
		registry.register(() -> closed.add("3"));
		// r2 is unregistered before closing, so only "1" and "3" are closed, in reverse order of
		// registration. The second closeAll adds nothing, so the first call must have emptied the
		// registry.
		registry.unregister(r2);
		registry.closeAll();
		registry.closeAll();
		assertEquals(List.of("3", "1"), closed);
	}

	@Test
	void archiveWrittenAndReadBack() throws Exception {
		File file = dir.resolve("out.zip").toFile();
		// "hello, archive\n" is 15 bytes, repeated 50 times, giving 750 bytes of highly repetitive
		// input.
		byte[] text = "hello, archive\n".repeat(50).getBytes(StandardCharsets.UTF_8);
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			// The file is pre-filled with 100000 zero bytes, so the final length check below 2000
			// shows that the writer cuts the file back to what it wrote.
			raf.write(new byte[100000]);
			ResponseWriter writer = new ResponseWriter(raf, new WriterOptions(20, 0x0800, 9), "out.zip");
			writer.writeHeader();
			// The name's trailing slash is dropped on read-back. The limit of 5 copies only
			// "hello". The attributes and timestamp are stored as given.
			writer.addFile(null, true, 0x21, "docs/stored.txt/", ZipEntry.STORED, new ByteArrayInputStream(text), 5, 1700000000000L);
			// A length of -1 copies the whole stream. A null stream on the next call yields an
			// entry of size 0.
			writer.addFile(null, false, 0x20, "docs/ünï.txt", ZipEntry.DEFLATED, new ByteArrayInputStream(text), -1, 0);
			writer.addFile(null, false, 0x20, "empty", ZipEntry.DEFLATED, null, -1, 0);
			writer.close();
		}
		try (ZipFile zip = ZipFile.builder().setFile(file).get()) {
			ZipArchiveEntry stored = zip.getEntry("docs/stored.txt");
			assertEquals(ZipEntry.STORED, stored.getMethod());
			assertEquals(0x21, stored.getExternalAttributes());
			assertEquals(1700000000000L, stored.getTime());
			assertEquals("hello", new String(zip.getInputStream(stored).readAllBytes(), StandardCharsets.UTF_8));
			ZipArchiveEntry deflated = zip.getEntry("docs/ünï.txt");
			assertEquals(ZipEntry.DEFLATED, deflated.getMethod());
			// Deflating the 750 repetitive bytes must come out smaller than the input.
			assertTrue(deflated.getCompressedSize() < text.length);
			assertArrayEquals(text, zip.getInputStream(deflated).readAllBytes());
			assertEquals(0, zip.getEntry("empty").getSize());
		}
		assertTrue(file.length() < 2000);
	}

	@Test
	void bytesBuiltSearchedAndVersionReported() throws Exception {
		ByteArrayBuilder b = new ByteArrayBuilder("ab");
		// Offset 2 and length 3 take "cde" from "xxcdef", so the builder holds "abcde".
		b.writeBytes("xxcdef".getBytes(), 2, 3);
		assertEquals("abcde", b.toString());
		assertEquals(3, ByteArrayBuilder.indexOf("abcde".getBytes(), "de".getBytes(), 0));
		assertEquals(3, b.indexOf("de".getBytes()));
		// The replacement is longer than the match, so the content grows: "abcde" becomes
		// "abCCDDe".
		b.replaceAll("cd".getBytes(), "CCDD".getBytes());
		assertEquals("abCCDDe", b.toString());

		ByteBufferOutputStream out = new ByteBufferOutputStream();
		out.write('a');
		out.write("xbcx".getBytes(), 1, 2);
		assertEquals("abc", new String(out.toByteArray()));
		out.write("d".getBytes(), 0, 1);
		// toByteArray also empties the stream, so after "abc" is taken, writing "d" returns only
		// "d".
		assertEquals("d", new String(out.toByteArray()));

		assertEquals("JDK" + System.getProperty("java.version"), TextConstants.jdkVersion());
		// Ids are 1 to 8 lowercase hex digits, so leading zeros need not be present.
		assertTrue(IdGenerator.generate().matches("[0-9a-f]{1,8}"));
	}
}

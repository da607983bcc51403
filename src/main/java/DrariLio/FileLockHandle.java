/*
 * Opens the lock file in read-write mode when constructed, and keeps a failure to do so as the
 * pending error instead of throwing. A lock call then polls tryLock over the whole file every 10
 * ms until it succeeds or the timeout in milliseconds runs out. A handle holds at most one lock,
 * read or write, which unlock releases. Each failure also becomes the value of getError.
 */
package DrariLio;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * Read (shared) and write (exclusive) locks on a file, on the JDK's file locks. A lock held through
 * another handle or process makes the caller wait up to its timeout.
 */
class FileLockHandle {
	private final String path;
	private RandomAccessFile file;
	private FileLock lock;
	private JsonException error;

	FileLockHandle(String path) {
		this.path = path;
		try {
			// Mode "rw" creates the lock file if it does not exist.
			this.file = new RandomAccessFile(path, "rw");
		} catch (IOException ex) {
			this.error = new JsonException(path, "Cannot open the lock file: " + ex.getMessage(), ex);
		}
	}

	void lockRead(int timeout) throws JsonException {
		lock(true, timeout);
	}

	void lockWrite(int timeout) throws JsonException {
		lock(false, timeout);
	}

	void unlockRead() throws JsonException {
		unlock();
	}

	void unlockWrite() throws JsonException {
		unlock();
	}

	JsonException getError() {
		return error;
	}

	RandomAccessFile getFile() {
		return file;
	}

	void release() throws JsonException {
		unlock();
		if (file != null) {
			try {
				file.close();
			} catch (IOException ex) {
				throw fail("Cannot close the lock file", ex);
			}
			file = null;
		}
	}

	private void lock(boolean shared, int timeout) throws JsonException {
		if (file == null) {
			// After a failed open, the open error is thrown here, not a generic one.
			throw error != null ? error : fail("The lock file is closed", null);
		}
		if (lock != null) {
			throw fail("The file is already locked through this handle", null);
		}
		// A timeout of 0 gives a single attempt before failing.
		long deadline = System.currentTimeMillis() + timeout;
		try {
			while (true) {
				try {
					// The range 0 to Long.MAX_VALUE covers the whole file, including any length it
					// grows to.
					lock = file.getChannel().tryLock(0L, Long.MAX_VALUE, shared);
				} catch (OverlappingFileLockException ex) {
					// A lock already held inside this JVM is treated like a busy lock, and the
					// loop waits for it.
					lock = null;
				}
				if (lock != null) {
					return;
				}
				if (System.currentTimeMillis() >= deadline) {
					throw fail("Timed out waiting for the " + (shared ? "read" : "write") + " lock", null);
				}
				Thread.sleep(10);
			}
		} catch (IOException ex) {
			throw fail("Cannot lock the file", ex);
		} catch (InterruptedException ex) {
			// Restores the interrupt flag so code up the stack still sees the interruption.
			Thread.currentThread().interrupt();
			throw fail("Interrupted waiting for the lock", ex);
		}
	}

	private void unlock() throws JsonException {
		if (lock != null) {
			try {
				lock.release();
			} catch (IOException ex) {
				throw fail("Cannot unlock the file", ex);
			} finally {
				// The field is cleared even if release fails, so a later lock attempt is not
				// refused.
				lock = null;
			}
		}
	}

	private JsonException fail(String message, Exception cause) {
		// Remembers the error for getError and also returns it for the caller to throw.
		error = new JsonException(path, message + (cause != null ? ": " + cause.getMessage() : ""), cause);
		return error;
	}
}

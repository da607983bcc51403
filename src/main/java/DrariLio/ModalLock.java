package DrariLio;

import java.io.RandomAccessFile;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Modal lock. For multi-threaded read and write lock by default non-thread-safe file I/O.
 */
public class ModalLock {

  public static final int LOCK_MODE = 0;
  public static final int FILE_MODE = 1;

  private int mode;

  private FileLockHandle file;

  private Lock readLock = null;
  private Lock writeLock = null;

  /**
   * Creates new instance in default lock-mode.
   */
  public ModalLock() {
    this(LOCK_MODE, null);
  }

  /**
   * Creates new instance in specified mode.
   * @param mode Modal lock mode.
   * @param path File path.
   */
  public ModalLock(int mode, String path) {
    this.mode = mode;
    if (this.mode == FILE_MODE) {
      this.file = new FileLockHandle(path);
    }
    else {
      ReadWriteLock rw = new ReentrantReadWriteLock();
      this.readLock = rw.readLock();
      this.writeLock = rw.writeLock();
    }
  }

  /**
   * Acquires read lock.
   * @throws JsonException JsonException.
   */
  public void lockRead() throws JsonException {
    this.lockRead(1000);
  }

  /**
   * Acquires read lock.
   * @param timeout Timeout in milliseconds.
   * @throws JsonException JsonException.
   */
  public void lockRead(int timeout) throws JsonException {
    if (mode == FILE_MODE) {
      file.lockRead(timeout);
    }
    else {
      readLock.lock();
    }
  }

  /**
   * Releases read lock.
   * @throws JsonException JsonException.
   */
  public void unlockRead() throws JsonException {
    if (mode == FILE_MODE) {
      file.unlockRead();
    }
    else {
      readLock.unlock();
    }
  }

  /**
   * Acquires write lock.
   * @throws JsonException JsonException.
   */
  public void lockWrite() throws JsonException {
    this.lockWrite(1000);
  }

  /**
   * Acquires write lock.
   * @param timeout Timeout in milliseconds.
   * @throws JsonException JsonException.
   */
  public void lockWrite(int timeout) throws JsonException {
    if (mode == FILE_MODE) {
      file.lockWrite(timeout);
    }
    else {
      writeLock.lock();
    }
  }

  /**
   * Releases write lock.
   * @throws JsonException JsonException.
   */
  public void unlockWrite() throws JsonException {
    if (mode == FILE_MODE) {
      file.unlockWrite();
    }
    else {
      writeLock.unlock();
    }
  }

  /**
   * Gets JsonException instance on error.
   * @return JsonException instance or null.
   */
  public JsonException getError() {
    if (mode == FILE_MODE && file != null) {
      return file.getError();
    }
    return null;
  }

  /**
   * Release resources.
   * @throws JsonException JsonException.
   */
  public void release() throws JsonException {
    if (mode == FILE_MODE) {
      file.release();
    }
  }

  /**
   * Gets RandomAccessFile handle in FILE_MODE mode.
   * @return RandomAccessFile handle or null.
   */
  public RandomAccessFile getFile() {
    if (mode == FILE_MODE) {
      return file.getFile();
    }
    return null;
  }

}

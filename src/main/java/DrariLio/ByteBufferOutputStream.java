/*
 * Collects written bytes in memory; once closed, every write throws an IOException.
 */
package DrariLio;

import java.io.IOException;
import java.io.OutputStream;

class ByteBufferOutputStream extends OutputStream {

  private ByteArrayBuilder buf = new ByteArrayBuilder();
  private boolean closed = false;

  public void write(int b) throws IOException {
    if (!closed) {
      // Only the low eight bits are kept, for example 0x1FF is stored as 0xFF.
      buf.appendByte((byte) (b & 0xFF));
    } else {
      throw new IOException("Output stream was already closed.");
    }
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    if (!closed) {
      buf.writeBytes(b, off, len);
    } else {
      throw new IOException("Output stream was already closed.");
    }
  }

  @Override
  public void close() throws IOException {
    closed = true;
  }

  /**
   * Resets the buffer, so each call returns only the bytes written since the previous call. It
   * still works after close.
   */
  public byte[] toByteArray() {
    byte[] result = buf.toByteArray();
    buf.reset();
    return result;
  }
}

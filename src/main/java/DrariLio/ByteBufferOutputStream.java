package DrariLio;

import java.io.IOException;
import java.io.OutputStream;

class ByteBufferOutputStream extends OutputStream {

  private GrowableBuffer buf = new GrowableBuffer();
  private boolean closed = false;

  public void write(int b) throws IOException {
    if (!closed) {
      buf.append((byte) (b & 0xFF));
    } else {
      throw new IOException("Output stream was already closed.");
    }
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    if (!closed) {
      buf.appendBytes(b, off, len);
    } else {
      throw new IOException("Output stream was already closed.");
    }
  }

  @Override
  public void close() throws IOException {
    closed = true;
  }

  public byte[] toByteArray() {
    byte[] result = buf.toByteArray();
    buf.clear();
    return result;
  }
}

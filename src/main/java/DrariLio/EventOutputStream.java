package DrariLio;

import java.io.OutputStream;

/** Receives uploaded data as transfer events of the session when there is no file to write. */
class EventOutputStream extends OutputStream {

    private final FtpCommandSession session;
    private long position;

    EventOutputStream(FtpCommandSession session, boolean append) {
        this.session = session;
    }

    @Override
    public void write(int b) {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] data, int offset, int length) {
        session.notifyData(0, position, StringUtils.copyRange(data, offset, length));
        position += length;
    }
}

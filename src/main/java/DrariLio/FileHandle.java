/*
 * Backs one open SFTP handle, either with a RandomAccessFile, with a sorted listing of a local
 * directory, or with neither when localPath is empty. open() turns the version's flags into four
 * booleans (create, truncate, exclusive and must-exist) and checks them against the file before
 * opening it. A directory listing is handed out one name per readNextEntry call through the next
 * cursor. For a virtual directory, entries are supplied through setEntries and the cursor is reset
 * by initialize.
 */
package DrariLio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** An open SFTP handle: a local file, a local directory listing, or a virtual one whose data events supply. */
class FileHandle {

    private final String path;
    private final boolean directory;
    /**
     * An empty local path is what makes a handle virtual.
     */
    private String localPath = "";
    private String id;
    private RandomAccessFile file;
    private boolean readable;
    private boolean writable;
    private boolean append;
    private String[] entries = new String[0];
    private int next;
    /**
     * Attributes held back until the handle is closed, because canApplyAttributes is false while
     * the handle is writable.
     */
    private FileAttributes pendingAttributes;

    FileHandle(String path, boolean directory) {
        this.path = path;
        this.directory = directory;
    }

    boolean isDirectory() {
        return directory;
    }

    String getPath() {
        return path;
    }

    String getLocalPath() {
        return localPath;
    }

    void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    boolean isVirtual() {
        return localPath.isEmpty();
    }

    boolean canRead() {
        return readable;
    }

    boolean canWrite() {
        return writable;
    }

    /** Attributes of a file open for writing wait until it is closed. */
    boolean canApplyAttributes() {
        return !writable;
    }

    FileAttributes getPendingAttributes() {
        return pendingAttributes;
    }

    void setPendingAttributes(FileAttributes attrs) {
        pendingAttributes = attrs;
    }

    /** Starts the listing of a virtual directory (or restarts one with new entries). */
    void initialize() {
        next = 0;
    }

    void setEntries(String[] names) {
        entries = names;
    }

    /**
     * Opens the local file or directory. For versions 3 and 4, flags are the pflags (1 read, 2 write, 4 append,
     * 8 create, 16 truncate, 32 exclusive); from version 5, access is the ACE mask and flags hold the disposition.
     * Returns an SFTP status.
     */
    int open(int access, int flags, FileAttributes attrs, int version) {
        int status = openLocal(access, flags, version);
        // For example, opening a directory as a file gives 24 from openLocal, which a version 3
        // client receives as 4.
        return version <= 3 && status > 8 ? 4 : status; // version 3 knows codes up to 8
    }

    private int openLocal(int access, int flags, int version) {
        File f = new File(localPath);
        if (directory) {
            // list() gives null when the path is not a readable directory. An existing path then
            // gives 3 and a missing one gives 2.
            String[] names = f.list();
            if (names == null) {
                return f.exists() ? 3 : 2;
            }
            // Sorting makes the listing come out in name order.
            java.util.Arrays.sort(names);
            entries = names;
            next = 0;
            readable = true;
            return 0;
        }
        boolean create;
        boolean truncate;
        boolean exclusive;
        boolean mustExist;
        if (version < 5) {
            readable = (flags & 0x1) != 0;
            // Asking for append alone also makes the handle writable.
            writable = (flags & 0x2) != 0 || (flags & 0x4) != 0;
            append = (flags & 0x4) != 0;
            create = (flags & 0x8) != 0;
            truncate = (flags & 0x10) != 0;
            exclusive = (flags & 0x20) != 0;
            mustExist = !create;
        } else {
            readable = (access & 0x1) != 0;
            writable = (access & 0x6) != 0;
            // Append is set either by flag bits 0x18 or by an access mask that has bit 0x4 but not
            // bit 0x2.
            append = (flags & 0x18) != 0 || (access & 0x6) == 0x4;
            // The disposition is the low three bits. Tracing the lines below: 0 creates
            // exclusively, 1 creates or truncates, 2 needs an existing file, 3 creates if missing
            // and keeps the content, and 4 needs an existing file and truncates it.
            int disposition = flags & 0x7;
            create = disposition != 2 && disposition != 4;
            exclusive = disposition == 0;
            truncate = disposition == 1 || disposition == 4;
            mustExist = disposition == 2 || disposition == 4;
        }
        // The checks run in this order, so a directory is reported before any clash with an
        // existing or missing file.
        if (f.isDirectory()) {
            return 24;
        }
        if (f.exists() && exclusive) {
            return 11;
        }
        if (!f.exists() && mustExist) {
            return 2;
        }
        // A read-only open cannot create a file, because mode "r" needs an existing one.
        if (!writable && !f.exists()) {
            return 2;
        }
        try {
            file = new RandomAccessFile(f, writable ? "rw" : "r");
            if (truncate) {
                file.setLength(0);
            }
            return 0;
        } catch (IOException e) {
            // A missing parent directory gives 2, and any other open failure gives 3.
            return f.getParentFile() != null && !f.getParentFile().exists() ? 2 : 3;
        }
    }

    /** The next entry's name, or false at the end. */
    boolean readNextEntry(String[] name, FileAttributes attrs, boolean preserve) {
        if (next >= entries.length) {
            return false;
        }
        // The name is returned through name[0], and the cursor moves one entry on.
        name[0] = entries[next++];
        return true;
    }

    /**
     * Keeps reading until the buffer is full or the file ends, and returns the number of bytes
     * read. An offset at or past the end gives 0. The handle must have been opened as a file.
     */
    int read(byte[] buffer, long offset) throws IOException {
        file.seek(offset);
        int total = 0;
        while (total < buffer.length) {
            int n = file.read(buffer, total, buffer.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    void write(byte[] data, long offset) throws IOException {
        // In append mode the offset is ignored and data always goes to the current end.
        file.seek(append ? file.length() : offset);
        file.write(data);
    }

    /**
     * The file is cleared only after a successful close, so repeated calls do nothing. A failed
     * close throws the unchecked FtpException.
     */
    void close() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                throw new FtpException(e);
            }
            file = null;
        }
    }
}

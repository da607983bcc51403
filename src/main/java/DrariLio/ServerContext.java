/*
 * Keeps channels in a table keyed by channel name, going through NetUtils for every put and get.
 * Settings are fixed answers: active, long dates for old files, and LF as the newline. Every event
 * hook has an empty body, so the status and other one-element arrays a caller passes in keep
 * exactly the values the caller set.
 */
package DrariLio;

import java.util.Hashtable;

/**
 * The server around SFTP sessions: their channels, settings and events. Each operation raises its event
 * before (preview true; a status other than 0 refuses it) and after (the status may be changed). The
 * methods here let every operation through; a subclass handles the events it needs.
 */
class ServerContext {

    /**
     * A raw Hashtable that only NetUtils.put and NetUtils.get touch here, so null names and
     * repeated names behave as those helpers decide.
     */
    private final Hashtable channels = new Hashtable();

    boolean isActive() {
        return true;
    }

    void addChannel(Channel ch) {
        // The channel's own name is the key, and getChannel later finds it by that name.
        NetUtils.put(channels, ch.getName(), ch);
    }

    /**
     * The cast holds for this class, because addChannel is the only method here that stores values
     * and it stores only Channels.
     */
    Channel getChannel(String name) {
        return (Channel) NetUtils.get(channels, name);
    }

    boolean useLongDateForOldFiles() {
        return true;
    }

    String getNewLine() {
        return "\n";
    }

    void fireError(String connectionId, int code, String message) {
    }

    /**
     * accept, partial, newLine and root are out-parameters the handler writes into for the caller
     * to read back; the empty body leaves them as given.
     */
    void fireUserAuthRequest(String connectionId, String user, String method, String path, String handle,
                             boolean[] accept, boolean[] partial, String[] newLine, String[] root, String asciiMode) {
    }

    void fireResolvePath(String connectionId, String user, String path, int controlByte, String[] realPath, int[] status) {
    }

    void fireGetAttributes(String connectionId, String user, String path, int flags, FileAttributes attrs, int[] status) {
    }

    void fireSetAttributes(String connectionId, String user, String path, FileAttributes attrs, boolean preview, int[] status) {
    }

    void fireCreateDirectory(String connectionId, String user, String path, FileAttributes attrs, boolean preview,
                             int[] status) {
    }

    void fireRemoveDirectory(String connectionId, String user, String path, boolean preview, int[] status) {
    }

    void fireOpenDirectory(String connectionId, String user, String path, boolean preview, int[] status) {
    }

    void fireRemoveFile(String connectionId, String user, String path, boolean preview, int[] status) {
    }

    /**
     * The handle array is where a handler would supply the file handle; here it is left as the
     * caller filled it.
     */
    void fireOpenFile(String connectionId, String user, String path, int access, int flags, FileAttributes attrs,
                      String[] handle, boolean preview, int[] status) {
    }

    void fireCloseFile(String connectionId, String user, String path, String handle, int[] status) {
    }

    void fireReadFile(String connectionId, String user, String handle, long offset, int length, int[] status) {
    }

    void fireWriteFile(String connectionId, String user, String handle, long offset, boolean preview, int[] status) {
    }

    void fireRenameFile(String connectionId, String user, String oldPath, String newPath, int flags, boolean preview,
                        int[] status) {
    }
}

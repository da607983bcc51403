/*
 * Declares the file operations an SFTP session needs: stat and set-stat; creating, removing and
 * opening directories; opening, closing, reading and writing files; rename; and remove. Results
 * come back through array parameters rather than exceptions, and readFile alone also returns an
 * int.
 */
package DrariLio;

/** The file operations of an SFTP server session; status[0] receives the SFTP status. */
interface SftpOperations {
    void statPath(String path, boolean isHandle, int flags, FileAttributes attrs, int[] status);

    void setStat(String path, boolean isHandle, FileAttributes attrs, int[] status);

    void mkdir(String path, FileAttributes attrs, int[] status);

    void removeDirectory(String path, int[] status);

    void openDirectory(String path, String[] handle, int[] status);

    void openFile(String path, int access, int flags, FileAttributes attrs, String[] handle, int[] status);

    void closeHandle(String handle, int[] status);

    int readFile(String handle, long offset, int length, byte[] buffer, int[] status);

    void writeFile(String handle, byte[] data, long offset, int[] status);

    void rename(String oldPath, String newPath, int flags, int[] status);

    void remove(String path, int[] status);
}

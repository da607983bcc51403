package DrariLio;

import java.io.PrintStream;

/**
 * An FTP server's settings, its one user and its events. Each operation raises its event before
 * (before true; a code other than 0 in ec[0] refuses it, msg[0] says why) and after. The methods
 * here let every operation through; a subclass handles the events it needs.
 */
class ServerConfig {

    private final int localPort;
    private final String homeDir;
    private final String user;
    private final String password;
    private int logLevel;
    private PrintStream log = System.err;

    ServerConfig(int localPort, String homeDir, String user, String password) {
        this.localPort = localPort;
        this.homeDir = homeDir;
        this.user = user;
        this.password = password;
    }

    /** 0 none, 1 commands and information, 2 traces; to standard error. */
    int getLogLevel() {
        return logLevel;
    }

    void setLogLevel(int level) {
        logLevel = level;
    }

    String getSystemType() {
        return "";
    }

    boolean isActiveModeEnabled() {
        return true;
    }

    boolean isModeZEnabled() {
        return true;
    }

    String getDefaultEncoding() {
        return "UTF-8";
    }

    int getPassivePortStart() {
        return 0;
    }

    int getPassivePortEnd() {
        return 0;
    }

    String getPassiveIp() {
        return "";
    }

    int getListFormat() {
        return 0;
    }

    boolean isOverwriteAllowed() {
        return true;
    }

    int getLocalPort() {
        return localPort;
    }

    /** Logs a command (direction 0) or a reply (1). */
    void logCommand(String sessionId, int direction, String line) {
        if (logLevel >= 1) {
            log.println("[" + sessionId + "] " + (direction == 0 ? "> " : "< ") + line);
        }
    }

    void writeLog(String sessionId, int level, String text, String category) {
        if (level <= logLevel) {
            log.println("[" + sessionId + "] " + category + ": " + text);
        }
    }

    /** Lets a handler map the local path of a file. */
    void mapLocalPath(String[] path) {
    }

    /** Checks the user's password and gives the session its account. */
    boolean authenticate(FtpCommandSession session, String userName, String pass) {
        if (!user.equals(userName) || !password.equals(pass)) {
            return false;
        }
        session.setAccount(new Account(userName, homeDir));
        return true;
    }

    void fireError(String sessionId, int code, String message) {
        writeLog(sessionId, 1, "(" + code + ") " + message, "Error");
    }

    void fireLog(String sessionId, String message) {
        writeLog(sessionId, 2, message, "Info");
    }

    void fireUnknownCommand(String sessionId, String command, String parameter, String[] reply) {
    }

    void fireTransferStatus(String sessionId, String file, int code) {
    }

    void fireTransfer(String sessionId, String file, int direction, long position, byte[] data) {
    }

    void fireEndTransfer(String sessionId, String file, int direction, int code, String reason) {
    }

    void fireFileDownload(String sessionId, String path, long offset, boolean before, String[] localFile, int[] ec,
                          String[] msg) {
    }

    void fireFileUpload(String sessionId, String path, long offset, boolean append, boolean unique, boolean before,
                        String[] localFile, int[] ec, String[] msg) {
    }

    void fireFileDelete(String sessionId, String path, boolean before, int[] ec, String[] msg) {
    }

    void fireFileRename(String sessionId, String oldPath, String newPath, boolean before, int[] ec, String[] msg) {
    }

    void fireGetFileSize(String sessionId, String path, boolean before, String[] value, int[] ec, String[] msg) {
    }

    void fireGetModifiedTime(String sessionId, String path, boolean before, String[] value, int[] ec, String[] msg) {
    }

    void fireDirList(String sessionId, String dir, String command, boolean before, String[] localPath, String[] result,
                     int[] ec, String[] msg) {
    }

    void fireChangeDir(String sessionId, String oldPath, String newPath, boolean before, int[] ec, String[] msg) {
    }

    void fireRemoveDir(String sessionId, String dir, boolean before, int[] ec, String[] msg) {
    }

    void fireMakeDir(String sessionId, String dir, boolean before, int[] ec, String[] msg) {
    }
}

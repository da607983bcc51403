package DrariLio;

/** An FTP user: home directory (mapped to "/"), permissions and the owner shown in listings. */
class Account {

    private final String userName;
    private final String homeDir;

    Account(String userName, String homeDir) {
        this.userName = userName;
        this.homeDir = homeDir;
    }

    String getUserName() {
        return userName;
    }

    String getHomeDir() {
        return homeDir;
    }

    /** The virtual path the home directory appears as. */
    String getRootDir() {
        return "/";
    }

    String getStartDir() {
        return "/";
    }

    boolean canUpload() {
        return true;
    }

    boolean canDelete() {
        return true;
    }

    boolean canRename() {
        return true;
    }

    boolean canRemoveDir() {
        return true;
    }

    boolean canMakeDir() {
        return true;
    }

    String getOwner() {
        return userName;
    }

    String getGroup() {
        return userName;
    }

    String getFilePermissions() {
        return "-rw-r--r--";
    }

    String getDirPermissions() {
        return "drwxr-xr-x";
    }
}

package DrariLio;

/**
 * A table given a new name.
 */
class RenameNode {

    private final String oldName;
    private final String newName;

    public RenameNode(String oldName, String newName) {
        this.oldName = oldName;
        this.newName = newName;
    }

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }
}

/*
 * An interface that adds three callbacks to Callback. One takes two int codes and a boolean flag
 * array. One records a single entry with its attributes. One records a directory.
 */
package DrariLio;

public interface FileEntryHandler extends Callback {
    void fillFlags(int return_type, int return_status_flag, boolean[] flags);

    void addEntry(String appName, String appType, String directoryPath, String UserName, String apparentSecurity, long accessed, int triggerID, String DateTime, String prop, boolean flags);

    void addDirectory(String folderID, String name, String IDServer, String folder_id, int status, int sub_folder_status, String uploadID);
}

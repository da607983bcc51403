package DrariLio;

/**
 * An archive of a connection profile, whose entries define connection hierarchies.
 */
interface ProfileArchive {

    String readEntry(String path, boolean binary) throws Exception;
}

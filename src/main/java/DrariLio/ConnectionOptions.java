package DrariLio;

/**
 * What a data access offers on its connection: the connection properties it takes, and whether it reads
 * metadata through its own catalog queries.
 */
public class ConnectionOptions {
    public String[] propertyNames = new String[0];
    public boolean propertiesEnabled;
    public boolean customMetaData;
}

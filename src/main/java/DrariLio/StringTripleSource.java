package DrariLio;

/**
 * Source for string triples.
 */
public interface StringTripleSource
{
    /**
     * Returns the string values for the given names.
     */
    public String[] getValues(String catalogName, String tableName, String columnName);
}

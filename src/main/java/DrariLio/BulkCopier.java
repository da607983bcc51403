package DrariLio;

import java.sql.ResultSet;

/**
 * Loads the rows of a result into a destination table in bulk.
 */
interface BulkCopier {

    void setDestination(ColumnRef destination) throws Exception;

    /** The columns copied, each to the destination column of the same name. */
    void setColumnMappings(ColumnMeta[] mappings);

    ColumnMeta[] getColumnMappings();

    String getDestinationTableName() throws Exception;

    void writeToServer(ResultSet result) throws Exception;

    void close();
}

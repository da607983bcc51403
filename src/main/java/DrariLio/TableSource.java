package DrariLio;

import java.util.List;
import java.util.Map;

/**
 * Runs the query planned for one source at the data source, and returns its rows: column name to value text.
 */
interface TableSource {

    List<Map<String, String>> fetch(SqlStatement query, QueryParameters parameters) throws Exception;
}

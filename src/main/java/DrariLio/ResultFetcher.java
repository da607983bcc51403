package DrariLio;

import java.util.List;

/**
 * Hands out the rows of a result page by page.
 */
interface ResultFetcher {

    void close() throws Exception;

    boolean hasMore() throws Exception;

    String getQueryId() throws Exception;

    List<RequestParam> fetchRows() throws Exception;

    List<RequestParam> getSchemaRows() throws Exception;

    ResultMetadata getMetadata() throws Exception;

    Exception getLastError();
}

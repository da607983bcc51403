package DrariLio;

import java.util.List;

/**
 * A run of a request that gives rows.
 */
interface Execution {

    void run() throws Exception;

    List<RequestParam> getResults();
}

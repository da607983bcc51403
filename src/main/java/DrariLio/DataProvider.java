package DrariLio;

/**
 * Plans and runs queries against a data source.
 */
interface DataProvider {

    QueryPlan plan(ResponseHandler handler) throws Exception;

    /**
     * Runs a planned query; the mode tells what the caller reads: 0 the rows, 2 the columns only.
     */
    Request execute(QueryPlan plan, PlanOptions options, int mode) throws Exception;
}

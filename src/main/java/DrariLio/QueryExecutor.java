/*
 * Runs the operation of a prepared request. It reads the request from the context and its "spec"
 * attribute, logs at level 5, and runs the spec's type with the request's inputs. Each pushed row
 * goes through copy() into one list, which getResults returns directly.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the operation of a prepared request and collects the rows it pushes.
 */
class QueryExecutor implements Execution {

    private final DriverConnection connection;
    private final ExecutionContext context;
    private final List<RequestParam> results = new ArrayList<RequestParam>();

    QueryExecutor(DriverConnection connection, ExecutionContext context) {
        this.connection = connection;
        this.context = context;
    }

    @Override
    public void run() throws Exception {
        RequestHandle request = context.getRequest();
        // A null attribute passes the cast and then fails at getType, and an attribute of another
        // class throws ClassCastException.
        RequestSpec spec = (RequestSpec) request.getAttribute("spec");
        connection.log(5, "Running " + spec.getType().getDescription());
        // Rows add to the same list on each call to run; nothing here clears it.
        request.run(spec.getType(), request.getInputs(), row -> results.add(row.copy()));
    }

    @Override
    public List<RequestParam> getResults() {
        return results;
    }
}

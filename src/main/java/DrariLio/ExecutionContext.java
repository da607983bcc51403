package DrariLio;

import java.util.Hashtable;

/**
 * A prepared request as a QueryExecutor runs it.
 */
class ExecutionContext {

    private final LocatorBase locator;
    private final RequestHandle request;
    private final Object principal;
    private final Hashtable properties;

    ExecutionContext(LocatorBase locator, RequestHandle request, Object principal, Hashtable properties) {
        this.locator = locator;
        this.request = request;
        this.principal = principal;
        this.properties = properties;
    }

    RequestHandle getRequest() {
        return request;
    }
}

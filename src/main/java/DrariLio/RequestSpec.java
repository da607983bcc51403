/*
 * Holds, unchanged after construction, what one request runs: its session and handler, the
 * statement parameters, a batch size, a principal, option flags, the RequestType to execute and a
 * property table.
 */
package DrariLio;

import java.util.Hashtable;

/**
 * What a request is to run: its session, the statement parameters, the operation and the objects it reads.
 */
class RequestSpec {

    private final RequestSession session;
    private final ResponseHandler handler;
    private final QueryParameters parameters;
    private final int batchSize;
    private final Object principal;
    private final int options;
    private final RequestType type;
    private final Hashtable properties;

    /**
     * Stores each argument as given and checks none of them, so a null parameters, type or
     * properties comes back as null from its getter.
     */
    RequestSpec(RequestSession session, ResponseHandler handler, QueryParameters parameters, int batchSize,
            Object principal, int options, RequestType type, Hashtable properties) {
        this.session = session;
        this.handler = handler;
        this.parameters = parameters;
        this.batchSize = batchSize;
        this.principal = principal;
        this.options = options;
        this.type = type;
        this.properties = properties;
    }

    QueryParameters getParameters() {
        return parameters;
    }

    RequestType getType() {
        return type;
    }

    /**
     * Returns the very table passed in, so any change made through it shows to every holder of
     * this spec.
     */
    Hashtable getProperties() {
        return properties;
    }
}

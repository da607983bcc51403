package DrariLio;

import java.util.Map;

/**
 * Prepares the request a RequestSpec describes: a handle on the connection that holds the spec, its parameters
 * and its objects.
 */
class LocatorBase {

    private final DriverConnection connection;

    LocatorBase(DriverConnection connection) {
        this.connection = connection;
    }

    RequestHandle prepareRequest(RequestSpec spec, RequestHandle parent) throws JsonException {
        RequestHandle handle = connection.newRequest(null);
        handle.setAttribute("spec", spec);
        handle.setAttribute("parameters", spec.getParameters());
        if (spec.getProperties() != null) {
            for (Object e : spec.getProperties().entrySet()) {
                handle.setAttribute(String.valueOf(((Map.Entry) e).getKey()), ((Map.Entry) e).getValue());
            }
        }
        return handle;
    }
}

package DrariLio;

import java.util.ArrayList;

/**
 * The parameter values of a statement.
 */
class QueryParameters extends ArrayList<QueryParameter> {

    public QueryParameters() {
    }

    /**
     * The parameter of the given name, or null.
     */
    public QueryParameter find(String name) {
        for (QueryParameter p : this) {
            if (p.getName() != null && p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }
}

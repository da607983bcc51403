package DrariLio;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * One row of values held in a Vector, with the index of each column name.
 */
class VectorRowSet {

    private final HashMap<String, Integer> columns;
    private final Vector values;

    /**
     * @param readOnly whether the row may be changed (a row of a system table may not)
     * @param original the row this one was changed from, or null
     */
    VectorRowSet(boolean readOnly, HashMap columns, Vector values, VectorRowSet original) {
        this.columns = columns;
        this.values = values;
    }

    /**
     * Each column name with its value (null for none), in the order of the values.
     */
    Map<String, Object> getValues() {
        Map<String, Object> named = new LinkedHashMap<String, Object>();
        for (int i = 0; i < values.size(); i++) {
            for (Map.Entry<String, Integer> c : columns.entrySet()) {
                if (c.getValue() == i) {
                    named.put(c.getKey(), values.get(i));
                }
            }
        }
        return named;
    }
}

package DrariLio;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row of change events, its values named by the columns a query selects.
 */
class EventRow extends RecordRow {

    private final Map<String, Object> named = new LinkedHashMap<String, Object>();

    /** Names the values by the columns, each found by name among the table's columns. */
    void populate(ColumnMeta[] columns, TableMeta table) {
        named.clear();
        ColumnMeta[] all = table.getColumns();
        for (ColumnMeta column : columns) {
            for (int i = 0; i < all.length && i < values.size(); i++) {
                if (all[i].getName().equalsIgnoreCase(column.getName())) {
                    named.put(column.getName(), values.get(i));
                }
            }
        }
    }

    Map<String, Object> getNamedValues() {
        return named;
    }
}

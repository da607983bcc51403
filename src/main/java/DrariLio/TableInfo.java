/*
 * Holds one table's catalog, schema and name, and whether it is a view, in fields fixed at
 * construction.
 */
package DrariLio;

public class TableInfo {
    public final String catalog;
    public final String schema;
    public final String name;
    public final boolean isView;

    TableInfo(String catalog, String schema, String name, boolean isView) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.isView = isView;
    }
}

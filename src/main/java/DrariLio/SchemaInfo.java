/*
 * Holds a catalog and a name, both fixed at construction.
 */
package DrariLio;

public class SchemaInfo {
    public final String catalog;
    public final String name;

    SchemaInfo(String catalog, String name) {
        this.catalog = catalog;
        this.name = name;
    }
}

/*
 * Holds the catalog, schema and name of one stored procedure, set once by the package-private
 * constructor.
 */
package DrariLio;

public class ProcedureInfo {
    public final String catalog;
    public final String schema;
    public final String name;

    ProcedureInfo(String catalog, String schema, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }
}

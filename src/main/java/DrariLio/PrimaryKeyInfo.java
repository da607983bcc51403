/*
 * Holds one column of a table's primary key, with the key name, catalog, schema, table and
 * remarks, in public final fields set once.
 */
package DrariLio;

public class PrimaryKeyInfo {
    public final int keySeq;
    public final String keyName;
    public final String catalog;
    public final String schema;
    public final String table;
    public final String column;
    public final String remarks;

    PrimaryKeyInfo(int keySeq, String keyName, String catalog, String schema, String table, String column, String remarks) {
        this.keySeq = keySeq;
        this.keyName = keyName;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.column = column;
        this.remarks = remarks;
    }

    /**
     * Returns the same value as the public column field.
     */
    public String getColumnName() {
        return column;
    }
}

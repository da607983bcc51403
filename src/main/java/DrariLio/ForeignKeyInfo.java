/*
 * One row of imported or exported key metadata, pairing a foreign key column (the unprefixed
 * fields) with the primary key column it references (the referenced fields).
 */
package DrariLio;

/**
 * A column of a foreign key and the column it references.
 */
public class ForeignKeyInfo {
    /**
     * This column's position within its key. A key with several columns gives several instances
     * that share foreignKeyName and differ in keySeq.
     */
    public final int keySeq;
    public final String referencedCatalog;
    public final String referencedSchema;
    public final String referencedTable;
    public final String referencedColumn;
    public final String catalog;
    public final String schema;
    public final String table;
    public final String column;
    public final String primaryKeyName;
    public final String foreignKeyName;
    /** DatabaseMetaData's importedKeyInitiallyDeferred, ...Immediate or ...NotDeferrable (7) */
    public final int deferrability;
    public final String remarks;

    /**
     * Every field is final, so an instance cannot change after this package builds it.
     */
    ForeignKeyInfo(int keySeq, String referencedCatalog, String referencedSchema, String referencedTable,
            String referencedColumn, String catalog, String schema, String table, String column,
            String primaryKeyName, String foreignKeyName, int deferrability, String remarks) {
        this.keySeq = keySeq;
        this.referencedCatalog = referencedCatalog;
        this.referencedSchema = referencedSchema;
        this.referencedTable = referencedTable;
        this.referencedColumn = referencedColumn;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.column = column;
        this.primaryKeyName = primaryKeyName;
        this.foreignKeyName = foreignKeyName;
        this.deferrability = deferrability;
        this.remarks = remarks;
    }
}

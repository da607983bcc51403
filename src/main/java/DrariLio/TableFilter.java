package DrariLio;

/**
 * Chooses the table references a TableRefCollector keeps, what it keeps of them, and where it descends.
 */
interface TableFilter {

    boolean accepts(ColumnRef tableRef, TableRefKind kind);

    ColumnRef convert(ColumnRef tableRef, TableRefKind kind);

    boolean shouldDescend(ColumnRef tableRef, TableRefKind kind);
}

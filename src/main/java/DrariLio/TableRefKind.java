package DrariLio;

/**
 * The kinds of table reference a query holds.
 */
enum TableRefKind {
    SimpleTable, NestedQuery, NestedJoin, TVF, Pivot
}

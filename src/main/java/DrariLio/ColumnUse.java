package DrariLio;

/**
 * A column use as a join's equality sees it: the source it reads and the column's name.
 */
interface ColumnUse {

    ColumnRef getTable();

    String getColumnName();
}

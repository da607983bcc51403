package DrariLio;

/**
 * A node that names a column of a source.
 */
interface ColumnHint {

    String STAR = "*";

    String getName();

    ColumnRef getColumnRef();
}

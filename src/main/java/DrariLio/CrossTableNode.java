package DrariLio;

/**
 * A source applied to the one before it, as by CROSS APPLY, in a chain.
 */
interface CrossTableNode {

    CrossTableNode next();

    ColumnRef getTable();
}

package DrariLio;

/**
 * How a source orders its rows.
 */
class TableOrdering {

    // the source returns its rows in the order of its key
    public boolean nativeOrder;

    public TableOrdering(boolean nativeOrder) {
        this.nativeOrder = nativeOrder;
    }
}

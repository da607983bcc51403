package DrariLio;

/**
 * The state of a window function as it moves along the rows of a partition: the value it gave for the last row.
 */
abstract class WindowState {

    private final Object defaultValue;
    private Object value;

    protected WindowState(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * Gives the value for the current row.
     */
    protected void emit(Object value) {
        this.value = value;
    }

    /**
     * The value given for the last row.
     */
    public Object getValue() {
        return value;
    }

    protected abstract WindowState copy();

    /**
     * Forgets the rows seen, for the next partition.
     */
    protected abstract void reset();
}

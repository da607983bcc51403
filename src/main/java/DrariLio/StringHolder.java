package DrariLio;

/**
 * A mutable string value; empty after clear().
 */
class StringHolder {
    private String value = "";

    public void clear() {
        value = "";
    }

    public String get() {
        return value;
    }

    public void set(String value) {
        this.value = value == null ? "" : value;
    }
}

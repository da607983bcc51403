/*
 * Pairs a key with a value; display text and toString both return the value, so lists show the
 * value, not the key.
 */
package DrariLio;

class NamedValue extends ListItem {
    public NamedValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getDisplayText() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    private String key;
    private String value;
}

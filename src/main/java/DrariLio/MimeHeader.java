/*
 * Holds one header field's name, fixed when the field is built, and a value that can be replaced,
 * as when a folded line is appended.
 */
package DrariLio;

/**
 * One MIME header field.
 */
class MimeHeader {
    private final String name;
    private String value;

    MimeHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

package DrariLio;

/**
 * A table hint written after a source, such as WITH (NOLOCK).
 */
class Annotation {

    private final String text;

    public Annotation(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

package DrariLio;

/**
 * Statement text held in a string.
 */
class StringSource {

    private final String text;

    public StringSource(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

package DrariLio;

/**
 * Where the text of a statement comes from, and the name it is known by (or null).
 */
class StatementSource {

    private final StringSource text;
    private final String name;

    public StatementSource(StringSource text, String name) {
        this.text = text;
        this.name = name;
    }

    public StringSource getText() {
        return text;
    }

    public String getName() {
        return name;
    }
}

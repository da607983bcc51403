package DrariLio;

/**
 * A named parameter value of a statement; positional parameter i is named "@p" + i.
 */
class QueryParameter {

    private final String name;
    private final Object value;

    public QueryParameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The value as text, or null.
     */
    public String getText() {
        return value == null ? null : value.toString();
    }
}

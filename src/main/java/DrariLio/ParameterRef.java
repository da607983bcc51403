package DrariLio;

/**
 * A statement parameter: {@code ?} (named {@code @p1}, {@code @p2}, ... by position) or {@code @name}.
 * Its value is bound before the statement runs.
 */
class ParameterRef extends ValueLiteral {

    private final String name;
    private boolean bound;

    public ParameterRef(String name) {
        super(TypedValue.nullValue());
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isParameter() {
        return true;
    }

    public boolean isBound() {
        return bound;
    }

    public void bind(TypedValue value) {
        this.value = value;
        this.bound = true;
    }

    /**
     * The bound value as text, or null when the parameter is not bound.
     */
    public String getBoundValue() {
        return bound ? value.asString(null) : null;
    }

    @Override
    public boolean isLiteral() {
        return false;
    }
}

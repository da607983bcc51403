package DrariLio;

/**
 * A row limit or offset of a SELECT (TOP n, START AT m) and its value.
 */
class SelectModifier {

    private final TypedValue value;

    SelectModifier(TypedValue value) {
        this.value = value;
    }

    TypedValue getValue() {
        return value;
    }
}

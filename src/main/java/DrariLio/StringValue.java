package DrariLio;

/**
 * A text value of the parse tree that is not a quoted literal, such as a bare word argument.
 */
class StringValue extends ExprValue {

    private final String text;

    public StringValue(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

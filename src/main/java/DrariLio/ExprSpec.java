package DrariLio;

/**
 * A binary operator applied to two values, such as {@code a + 1} or {@code a || 'x'}.
 */
class ExprSpec extends ExprValue {

    private final String name;
    private final ExprValue first;
    private final ExprValue second;

    public ExprSpec(String name, ExprValue first, ExprValue second) {
        this.name = name;
        this.first = first;
        this.second = second;
    }

    public String getName() {
        return name;
    }

    public ExprValue getFirst() {
        return first;
    }

    public ExprValue getSecond() {
        return second;
    }

    @Override
    ExprValue[] getOperands() {
        return new ExprValue[] { first, second };
    }
}

/*
 * Holds a parsed call: the name and alias go into fields inherited from ExprClause, the argument
 * list is fixed at construction, and the OVER window is attached later through setWindow.
 */
package DrariLio;

/**
 * A function call in the parse tree, with its arguments and an optional OVER window.
 */
class FunctionCall extends ExprClause {

    private final ExprList<ExprValue> arguments;
    private WindowSpec window;

    public FunctionCall(String name, ExprList arguments) {
        this(name, null, arguments);
    }

    @SuppressWarnings("unchecked")
    public FunctionCall(String name, String alias, ExprList arguments) {
        this.name = name;
        this.alias = alias;
        // A null list becomes an empty one, so getArguments and getOperands never return null.
        this.arguments = arguments == null ? new ExprList<ExprValue>() : arguments;
    }

    public ExprList<ExprValue> getArguments() {
        return arguments;
    }

    public WindowSpec getWindow() {
        return window;
    }

    public void setWindow(WindowSpec window) {
        this.window = window;
    }

    @Override
    ExprValue[] getOperands() {
        return arguments.toArray(new ExprValue[0]);
    }
}

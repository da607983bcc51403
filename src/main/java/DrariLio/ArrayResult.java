package DrariLio;

/**
 * The resolved values of a parenthesized list, such as the list of an IN test.
 */
class ArrayResult extends ResolvedExpr {

    public ArrayResult(ExprNode parent) {
        super(null, parent);
    }
}

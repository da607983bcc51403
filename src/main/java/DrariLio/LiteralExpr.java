package DrariLio;

/**
 * A literal item of the select list.
 */
class LiteralExpr extends ValueExpr {

    public LiteralExpr(LiteralRef literal, ExprNode parent, String alias) {
        super(literal.getLiteral(), parent, alias);
        this.value = literal;
    }
}

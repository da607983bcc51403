package DrariLio;

/**
 * Creates the resolved node of a function call.
 */
class ExprFactory {

    public static ResolvedExpr create(ResolverContext context, ExprClause clause, SchemaProvider provider, ExprNode parent)
            throws Exception {
        if (clause instanceof FunctionCall) {
            return new FunctionExpr((FunctionCall) clause, parent);
        }
        throw ErrorFactory.create(new ErrorInfo(393220, "Not supported clause: " + clause));
    }
}

package DrariLio;

/**
 * A rule that rewrites a function call, knowing the schema of the statement.
 */
abstract class FunctionRule extends RewriteRule {

    abstract boolean matches(ExprClause call, RewriteContext context) throws Exception;

    abstract ExprValue apply(ExprClause call, RewriteContext context) throws Exception;
}

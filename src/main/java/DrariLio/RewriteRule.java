package DrariLio;

/**
 * A rule that rewrites a named item of a statement. RewriteRuleSet asks appliesTo with the item's place
 * (1 select list, 3 WHERE, 4 GROUP BY, 5 HAVING, 6 ORDER BY) and source; FilterRewriter asks matches.
 */
abstract class RewriteRule {

    protected boolean appliesTo(int statementType, String table, String schema, String catalog, String column) {
        return false;
    }

    protected boolean matches(ExprClause item) {
        return false;
    }

    protected ExprClause apply(ExprClause item) {
        return item;
    }
}

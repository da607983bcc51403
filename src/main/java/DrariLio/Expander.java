package DrariLio;

/**
 * Expands the asterisk of a statement in the syntax of a dialect.
 */
class Expander {

    // HBase has no SQL dialect that could expand the asterisk; the statement is sent as written
    public static SqlStatement expand(SqlStatement statement, String dialect) {
        return statement;
    }
}

package DrariLio;

/**
 * A part of a statement that a dialect renders in its own syntax (SqlDialect.render).
 */
interface StatementPart {
}

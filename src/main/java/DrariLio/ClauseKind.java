package DrariLio;

/**
 * The clauses of a SELECT statement.
 */
enum ClauseKind {
    SelectListItem, Where, Grouping, Having, OrderBy
}

package DrariLio;

/**
 * A node that opens a name scope, such as a subquery.
 */
interface ScopeNode {
}

package DrariLio;

/**
 * A node below which the GROUP BY rules are not checked, such as a subquery.
 */
interface GroupBoundary {
}

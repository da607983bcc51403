package DrariLio;

/**
 * A node of a query plan.
 */
interface PlanNode {
}

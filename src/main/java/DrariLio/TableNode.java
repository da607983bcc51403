package DrariLio;

/**
 * A node that stands for a source of a join.
 */
interface TableNode {
}

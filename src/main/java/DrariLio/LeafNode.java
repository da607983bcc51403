package DrariLio;

/**
 * A node the planner does not look into when it collects the leaves of a tree.
 */
interface LeafNode {
}

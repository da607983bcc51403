package DrariLio;

/**
 * Visits the parts of a statement that a JoinNode hands it through accept.
 */
interface MessageVisitor {
}

package DrariLio;

/**
 * The request that a nested request belongs to.
 */
interface ParentRequest {
}

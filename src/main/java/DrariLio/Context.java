package DrariLio;

/**
 * The context a handler works in.
 */
interface Context {
}

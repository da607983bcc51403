package DrariLio;

/**
 * A result a handler gives.
 */
interface ResultType {
}

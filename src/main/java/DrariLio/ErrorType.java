package DrariLio;

/**
 * An error a handler reports.
 */
interface ErrorType {
}

package DrariLio;

/**
 * A prepared request as it runs.
 */
class ExecutionContext {
}

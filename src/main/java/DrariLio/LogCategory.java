package DrariLio;

/**
 * The part of the driver a log line comes from.
 */
enum LogCategory {
    FETCH, HIERARCHY
}

package DrariLio;

/**
 * Base of the helper classes.
 */
class Helper {
}

package DrariLio;

/**
 * Marker of the callback interfaces.
 */
interface Callback {
}

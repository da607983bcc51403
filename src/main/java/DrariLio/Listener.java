package DrariLio;

/**
 * Something that is told of events.
 */
interface Listener {
}

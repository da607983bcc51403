package DrariLio;

/**
 * The description of a fetched result beyond its rows; ResultIterator's pages carry none.
 */
class ResultMetadata {
}

package DrariLio;

/**
 * A shared entry with no account.
 */
class PlainEntry extends SharedEntry {
}

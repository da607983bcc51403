package DrariLio;

/**
 * A filter held in a field of ScanOptions.
 */
class FilterMessage extends TaggedRecord {
}

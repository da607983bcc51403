package DrariLio;

/**
 * Where an EDI reader stands in its input: the position of the next segment and its offset.
 */
class ParseContext {
    /** The 1-based position of the last segment read. */
    int position;
    /** The character offset of the next segment in the input. */
    int offset;
}

/*
 * Two states, UNPARSED and PARSED, with no behaviour of their own.
 */
package DrariLio;

enum ParseState {
    UNPARSED, PARSED
}

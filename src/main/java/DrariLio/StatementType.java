/*
 * The kinds of statement told apart here; SELECT is the only constant.
 */
package DrariLio;

enum StatementType {
    SELECT
}

/*
 * Five constants naming broad kinds of values, UNKNOWN among them.
 */
package DrariLio;

enum DataType {
    BOOLEAN, STRING, NUMBER, DATETIME, UNKNOWN
}

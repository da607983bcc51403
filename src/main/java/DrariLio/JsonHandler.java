package DrariLio;

/**
 * Receives the events of a JsonReader. Each object or scalar is an element: an object member is
 * pushed with its name, each item of an array with the array's name, a document with "". A scalar
 * gives its text (strings unescaped, "null" for null) between push and end.
 */
interface JsonHandler {
    void pushElement(String name);

    void setText(String text);

    void endElement(String name);

    /** The scalar again with its kind: 2 string, 3 number, 4 boolean, 5 null (when values are emitted). */
    void setTextValue(int type, String text);

    /** Text outside any value that a lenient reader skips. */
    void onIgnoredText(String text);

    void onDocumentStart();

    /** A document is complete; the next one starts afresh. */
    void resetForNext();
}

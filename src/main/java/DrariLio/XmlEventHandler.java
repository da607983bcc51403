/*
 * Callbacks through which XmlReader reports what it parses: element starts and ends with namespace
 * URI, local and raw names, text, CDATA, comments, processing instructions, declarations,
 * entities, namespace declarations, and errors it does not throw.
 */
package DrariLio;

/**
 * Receives the events of an XmlReader.
 */
interface XmlEventHandler {
    void onStartElement(String uri, String local, String raw, boolean isCDATA);

    void onEndElement(String uri, String local, String raw, boolean isCDATA);

    void onCharacters(String data);

    void onProcessingInstruction(String data);

    void onStartDocument(String s);

    void onError(int number, String input);

    void onDeclaration(String key, String[] values);

    void onComment(String data);

    void onCData(String data);

    void onNamespace(String uri);

    void onEntity(String name, String content);

    void onUnparsedEntity(String name, String content);
}

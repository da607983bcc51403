package DrariLio;

/**
 * A message (transaction set) of a schema file: its name and its top-level loops and segments.
 */
class SchemaMessage extends SchemaLoop {
    SchemaMessage(String name) {
        super(name);
    }
}

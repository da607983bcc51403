/*
 * Holds one parsed schema: a syntax type and a version, plus tables of messages, segments,
 * composites, elements and code lists keyed by name or id. Its package-visible maps and setters
 * are filled when the schema is read. The getters look up by exact key and give null when nothing
 * matches.
 */
package DrariLio;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * A schema file as read by SchemaParser: messages, segment, composite and element definitions
 * and code lists.
 */
class SchemaDocument {
    /**
     * Stays 0 until set, so an unset document reads as X12.
     */
    private int syntaxType;
    /**
     * Empty until setVersion is called.
     */
    private String version = "";
    final Hashtable<String, SchemaMessage> messages = new Hashtable<>();
    final Map<String, SegmentDefinition> segments = new HashMap<>();
    final Map<String, CompositeDefinition> composites = new HashMap<>();
    final Map<String, ElementDefinition> elements = new HashMap<>();
    final Map<String, CodeList> codeLists = new HashMap<>();

    /**
     * Hands out the live table, so callers can see and change the stored messages.
     */
    public Hashtable<String, SchemaMessage> getMessages() {
        return messages;
    }

    /** 0 X12, 1 EDIFACT, 3 TRADACOMS. */
    public int getSyntaxType() {
        return syntaxType;
    }

    void setSyntaxType(int syntaxType) {
        this.syntaxType = syntaxType;
    }

    public String getVersion() {
        return version;
    }

    void setVersion(String version) {
        this.version = version;
    }

    public SegmentDefinition getSegment(String name) {
        return segments.get(name);
    }

    public CompositeDefinition getComposite(String id) {
        return composites.get(id);
    }

    public ElementDefinition getElement(String id) {
        return elements.get(id);
    }

    public CodeList getCodeList(String elementId) {
        return codeLists.get(elementId);
    }
}

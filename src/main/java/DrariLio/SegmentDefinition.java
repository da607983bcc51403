package DrariLio;

import java.util.Vector;

/**
 * The definition of a segment in a schema file: its element references, its masks (the
 * "code lists" a reference picks by index) and its syntax rules.
 */
class SegmentDefinition {
    private final Vector<String> codeLists = new Vector<>();
    private final Vector<SchemaElementRef> elements = new Vector<>();
    private final Vector<SegmentRef> segmentRefs = new Vector<>();

    public Vector<String> getCodeLists() {
        return codeLists;
    }

    public Vector<SchemaElementRef> getElements() {
        return elements;
    }

    public Vector<SegmentRef> getSegmentRefs() {
        return segmentRefs;
    }
}

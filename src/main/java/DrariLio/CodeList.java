package DrariLio;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A list of codes with their descriptions, one of a schema document's lists (by element id).
 * The entries of the list of an element pick another list of the document where the element
 * is used in a given place.
 */
class CodeList {
    private final Map<String, String> codes = new LinkedHashMap<>();
    private final Vector<CodeEntry> entries = new Vector<>();

    public Vector<CodeEntry> getEntries() {
        return entries;
    }

    void addCode(String code, String description) {
        codes.put(code, description);
    }

    boolean contains(String code) {
        return codes.containsKey(code);
    }

    /** The description of the code, "" when the list has no such code or no description. */
    String describe(String code) {
        String d = codes.get(code);
        return d == null ? "" : d;
    }
}

package DrariLio;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A list of codes with their descriptions. Lists are registered by id when a schema file is
 * read, so that a data element finds its list by the id it was given. The entries of the list
 * of an element pick another list where the element is used in a given place.
 */
class CodeList {
    private static final Map<String, CodeList> REGISTRY = new ConcurrentHashMap<>();

    private final String id;
    private final Map<String, String> codes = new LinkedHashMap<>();
    private final Vector<CodeEntry> entries = new Vector<>();

    CodeList(String id) {
        this.id = id;
    }

    /** The registered list of that id, or null. */
    static CodeList find(String id) {
        return id == null || id.isEmpty() ? null : REGISTRY.get(id);
    }

    static void register(CodeList list) {
        REGISTRY.put(list.id, list);
    }

    public String getId() {
        return id;
    }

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

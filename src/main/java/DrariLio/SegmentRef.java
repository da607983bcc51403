package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * A syntax rule of a schema file, as in "+P0304": the rule number (see SegmentRefNode) and
 * the positions of the elements it names.
 */
class SegmentRef {
    private final int version;
    private final List<String> identifiers = new ArrayList<>();

    SegmentRef(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    void addIdentifier(String ident) {
        identifiers.add(ident);
    }

    public int getIdentifierCount() {
        return identifiers.size();
    }

    public String getIdentifier(int i) {
        return identifiers.get(i);
    }
}

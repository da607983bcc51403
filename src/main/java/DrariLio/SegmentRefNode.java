package DrariLio;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

/**
 * A syntax rule between the elements of a segment or composite. Rule numbers (EDIFACT
 * dependency notes): 1 one and only one, 2 all or none, 3 one or more, 4 one or none,
 * 5 if the first then all, 6 if the first then at least one more, 7 if the first then none.
 */
class SegmentRefNode {
    private int version;
    private final List<String> identifiers = new ArrayList<>();

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /** Adds the key (for example N103) of an element the rule names. */
    public void addIdentifier(String key) {
        identifiers.add(key);
    }

    /**
     * Logs an error when the rule does not hold: elements are the ones the keys name, present
     * tells whether the element at an index holds a value; the rest says where the error is.
     */
    public void check(List<ElementNode> elements, IntPredicate present, ErrorLog errors, int position, String name,
            int elementPosition, int start, int end) {
        boolean[] given = new boolean[identifiers.size()];
        int count = 0;
        for (int k = 0; k < given.length; k++) {
            for (int i = 0; i < elements.size(); i++) {
                if (elements.get(i).getName().equals(identifiers.get(k))) {
                    given[k] = present.test(i);
                }
            }
            count += given[k] ? 1 : 0;
        }
        if (!holds(given)) {
            // too many elements for "one or none", "if the first then none" and "one and only one"
            boolean tooMany = version == 4 || version == 7 || (version == 1 && count > 1);
            errors.addError(tooMany ? 14 : 10, name + " breaks syntax rule " + version + " on " + identifiers + ".",
                    position, name, "000", "8", tooMany ? "10" : "2", elementPosition, start, end);
        }
    }

    /** Tells whether the rule holds for the given presence of its elements, in rule order. */
    private boolean holds(boolean[] present) {
        int count = 0;
        for (boolean p : present) {
            if (p) {
                count++;
            }
        }
        boolean first = present.length > 0 && present[0];
        switch (version) {
        case 1:
            return count == 1;
        case 2:
            return count == 0 || count == present.length;
        case 3:
            return count >= 1;
        case 4:
            return count <= 1;
        case 5:
            return !first || count == present.length;
        case 6:
            return !first || count >= 2;
        case 7:
            return !first || count == 1;
        default:
            return true;
        }
    }
}

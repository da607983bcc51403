package DrariLio;

import java.util.Vector;

/**
 * A loop of a schema file's message: its name and its nodes (SchemaLoop or SchemaSegment).
 */
class SchemaLoop {
    private final String name;
    private final Vector<Object> nodes = new Vector<>();

    SchemaLoop(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Vector<Object> getNodes() {
        return nodes;
    }
}

package DrariLio;

/**
 * What the optimizer steps of a statement share: its schema and its top query block.
 */
class JoinContext {

    private final SchemaProvider provider;
    private final JoinNode root;

    JoinContext(SchemaProvider provider, JoinNode root) {
        this.provider = provider;
        this.root = root;
    }

    SchemaProvider getSchemaProvider() {
        return provider;
    }

    JoinNode getRoot() {
        return root;
    }
}

package DrariLio;

/**
 * How a join is to be read: its kind.
 */
class JoinOptions {

    private final JoinKind kind;

    public JoinOptions(JoinKind kind) {
        this.kind = kind;
    }

    public JoinKind getKind() {
        return kind;
    }
}

package DrariLio;

/**
 * Thrown when the planner finds that a join must be planned again with its sides swapped.
 */
class JoinInversionException extends Exception {

    enum Kind {
        JOIN_INVERSION
    }

    private final Kind kind;
    private final JoinInversionInfo info;

    public JoinInversionException(Kind kind, JoinInversionInfo info) {
        super("Join inversion");
        this.kind = kind;
        this.info = info;
    }

    public Kind getKind() {
        return kind;
    }

    public JoinInversionInfo getInfo() {
        return info;
    }
}

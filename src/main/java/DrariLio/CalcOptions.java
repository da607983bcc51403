package DrariLio;

/**
 * Options of how a statement's values are computed: flags, DEFAULT for none.
 */
class CalcOptions {

    public static final int DEFAULT = 0;

    private final int flags;

    private CalcOptions(int flags) {
        this.flags = flags;
    }

    public static CalcOptions create(int flags) {
        return new CalcOptions(flags);
    }

    public int getFlags() {
        return flags;
    }
}

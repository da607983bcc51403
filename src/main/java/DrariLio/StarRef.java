package DrariLio;

/**
 * A root node an asterisk may stand in.
 */
interface StarRef {

    /**
     * Whether an asterisk argument is allowed here, as in COUNT(*).
     */
    boolean allowsStar();
}

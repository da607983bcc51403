package DrariLio;

/**
 * The queries planned for one source.
 */
interface PlanOutput {

    SqlStatement[] getStatements();

    /**
     * Whether the source's rows are used beyond the columns the queries select.
     */
    boolean hasUsage();

    /**
     * The index of the first query to run, or -1.
     */
    int getInitial();

    boolean isPartitioned();
}

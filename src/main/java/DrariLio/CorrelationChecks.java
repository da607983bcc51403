package DrariLio;

/**
 * Tells which sources depend on the rows of the query they are joined in.
 */
class CorrelationChecks {

    public static boolean isCorrelated(ColumnRef source) {
        return source.getSubquery() instanceof NestedSelect && ((NestedSelect) source.getSubquery()).isCorrelated();
    }
}

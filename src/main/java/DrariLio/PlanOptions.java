package DrariLio;

/**
 * Options of the planning of a SELECT statement.
 */
class PlanOptions {

    private final boolean caseInsensitive;
    private final boolean validationEnabled;

    public PlanOptions(boolean caseInsensitive, boolean validationEnabled) {
        this.caseInsensitive = caseInsensitive;
        this.validationEnabled = validationEnabled;
    }

    /**
     * Whether column names that differ only in case are the same column.
     */
    public boolean isCaseInsensitive() {
        return caseInsensitive;
    }

    /**
     * Whether every source is read with its rows used, even when no column of it is.
     */
    public boolean isUsageForced() {
        return false;
    }

    /**
     * Whether the names used outside the select list are checked for conflicts with its aliases.
     */
    public boolean isValidationEnabled() {
        return validationEnabled;
    }

    // HBase rows come back in row key order only; no source is read in slices
    public boolean isSlicingDisabled() {
        return true;
    }

    public boolean allowsNativeQuery() {
        return false;
    }
}

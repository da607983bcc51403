package DrariLio;

/**
 * Names of the marker functions a pivot is rewritten into.
 */
class PivotFunctions {

    // true when the pivot column holds the value the output column stands for
    public static final String VALUE_CHECK = "_@@@PIVOT_VALUE_CHECK@@@_";
}

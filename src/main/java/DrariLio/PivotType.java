/*
 * Tells PivotSpec whether it is a PIVOT or an UNPIVOT.
 */
package DrariLio;

enum PivotType {
    PIVOT, UNPIVOT
}

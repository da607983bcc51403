/*
 * Distinguishes table, function and procedure routines.
 */
package DrariLio;

enum RoutineKind
{
    TABLE, FUNCTION, PROCEDURE;
}

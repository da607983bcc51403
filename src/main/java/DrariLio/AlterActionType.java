/*
 * The kinds of change one ALTER TABLE action makes to a table.
 */
package DrariLio;

enum AlterActionType {
    ALTER_COLUMN, DROP_COLUMN, RENAME_TABLE, RENAME_COLUMN
}

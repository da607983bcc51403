/*
 * Kinds of table constraint: unique, primary key, foreign key, check.
 */
package DrariLio;

public enum ConstraintType {
	UNIQUE, PRIMARY_KEY, FOREIGN_KEY, CHECK;
}

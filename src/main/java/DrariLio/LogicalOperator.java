/*
 * The two ways of joining conditions: And or Or.
 */
package DrariLio;

enum LogicalOperator {
    And, Or
}

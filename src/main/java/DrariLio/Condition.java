package DrariLio;

/**
 * A boolean condition of the parse tree.
 */
abstract class Condition extends ExprValue {
}

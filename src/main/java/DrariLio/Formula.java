package DrariLio;

/**
 * A formula the named functions (FormulaFunction) of a statement belong to.
 */
class Formula {
}

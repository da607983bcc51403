/*
 * A formula function that only passes its parent formula and name on to FormulaFunction.
 */
package DrariLio;

public class NamedFunction extends FormulaFunction {

	public NamedFunction(Formula parentFormula, String formulaName) {
		super (parentFormula, formulaName);
	}

}

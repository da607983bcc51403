package DrariLio;

/**
 * A function that is a named part of a formula.
 */
class FormulaFunction {

	private final Formula parent;
	private final String name;

	FormulaFunction(Formula parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	Formula getParent() {
		return parent;
	}

	String getName() {
		return name;
	}
}

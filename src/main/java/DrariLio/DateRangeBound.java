package DrariLio;

/**
 * The start or end of the range a date literal (TOMORROW, LAST_N_YEARS:n) stands for, in the parse tree.
 * Its value is set when the statement runs (bind), from the DateRange of the session's schema.
 */
class DateRangeBound extends ValueLiteral {

	private final String name;
	private final int n;
	private final boolean end;

	DateRangeBound(String name, int n, boolean end) {
		super(TypedValue.nullValue());
		this.name = name;
		this.n = n;
		this.end = end;
	}

	/** Sets the value of each bound in the expression and its operands. */
	static void bindAll(ExprValue expr, SchemaProvider schemaProvider) {
		if (expr == null)
			return;
		if (expr instanceof DateRangeBound) {
			DateRangeBound bound = (DateRangeBound) expr;
			DateRange range = DateRange.forName(bound.name, bound.n, schemaProvider);
			bound.value = bound.end ? range.getEnd() : range.getStart();
		}
		for (ExprValue operand : expr.getOperands())
			bindAll(operand, schemaProvider);
	}
}

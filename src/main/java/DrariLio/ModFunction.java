/*
 * Computes MOD over two operands, returning null if either is null.
 */
package DrariLio;

import java.math.BigDecimal;

public class ModFunction extends AbstractFunction {

	public static final String NAME = "MOD";

	public ModFunction() {
		super(ModFunction.NAME, TYPE_OF_RESULT, 2, 2);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] parameters)
			throws Exception {

		checkParameters(parameters);

		Object leftOp = parameters[0];
		Object rightOp = parameters[1];

		if (isNull(leftOp) || isNull(rightOp))
			return null;

		// Both operands are converted to the widest type present, checked in this order:
		// BigDecimal, Double, Float, Long, then int. For example, MOD(7, 2.5d) becomes 7.0 % 2.5 =
		// 2.0.
		if ((leftOp instanceof BigDecimal) || (rightOp instanceof BigDecimal))
			return (converter.convert(leftOp, new BigDecimal(0)))
					.remainder(converter.convert(rightOp, new BigDecimal(0)));

		if ((leftOp instanceof Double) || (rightOp instanceof Double))
			return (converter.convert(leftOp, 0.0d) % converter.convert(rightOp, 0.0d));

		else if ((leftOp instanceof Float) || (rightOp instanceof Float))
			return (converter.convert(leftOp, 0.0f) % converter.convert(rightOp, 0.0f));

		else if ((leftOp instanceof Long) || (rightOp instanceof Long))
			return (converter.convert(leftOp, 0l) % converter.convert(rightOp, 0l));

		// Reached only when no operand is BigDecimal, Double, Float or Long. An integer zero
		// divisor throws ArithmeticException.
		return (converter.convert(leftOp, 0) % converter.convert(rightOp, 0));
	}
}

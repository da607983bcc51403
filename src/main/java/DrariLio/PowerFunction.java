/*
 * POWER raises its first argument to the second as doubles, so 2 and 10 give 1024.0; a null
 * argument gives null.
 */
package DrariLio;

public class PowerFunction extends AbstractFunction {

	public static final String FUNCTION_NAME = "POWER";
	
	public PowerFunction() {
		super(FUNCTION_NAME, TYPE_OF_RESULT, 2, 2);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception {
		checkParameters(args);
		if (isNull(args[0]) || isNull(args[1]))
			return null;
		return Math.pow(converter.toDouble(args[0], 0.0), converter.toDouble(args[1], 0.0));
	}

}

package DrariLio;

/**
 * A string function or formatter found by name through ClassRegistry. It is called as a function of
 * its arguments (evaluate(args), e.g. ATAN('1')), on an attribute value with the formatter's parameters
 * (evaluate(value, params), e.g. [attr | remove(2)]), or on the values of an array attribute
 * (format(values, params)). Each one implements one of the three; the other two lead to it: a value
 * with parameters is the function of (value, params...), and an array gives its first value.
 */
interface AttributeFormatter {

	/** The description (title, inputs, output) as an rsb:info element. */
	String getInfo();

	default String evaluate(String[] args) throws JsonException {
		String[] params = new String[Math.max(args.length - 1, 0)];
		System.arraycopy(args, args.length - params.length, params, 0, params.length);
		return format(args.length > 0 ? new String[] { args[0] } : new String[0], params);
	}

	default String evaluate(String value, String[] params) throws JsonException {
		String[] args = new String[params.length + 1];
		args[0] = value;
		System.arraycopy(params, 0, args, 1, params.length);
		return evaluate(args);
	}

	default String format(String[] values, String[] params) throws JsonException {
		return evaluate(values.length > 0 ? values[0] : null, params);
	}
}

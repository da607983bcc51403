package DrariLio;

import java.sql.Types;

/**
 * A SQL function (AbstractFunction) or string function (AttributeFormatter) found by name through
 * ClassRegistry, as the engine calls it on the values of a row.
 */
final class RegisteredFunction {

	private static final TypeConverter CONVERTER = new TypeConverter();

	private final Object function;

	private RegisteredFunction(Object function) {
		this.function = function;
	}

	/** The function of that name, or null when ClassRegistry knows none. */
	static RegisteredFunction find(String name) throws Exception {
		Class<?> type = name == null ? null : ClassRegistry.getInstance().loadClass(name);
		if (type == null || !(AbstractFunction.class.isAssignableFrom(type) || AttributeFormatter.class.isAssignableFrom(type)))
			return null;
		return new RegisteredFunction(type.getDeclaredConstructor().newInstance());
	}

	/** The fewest and most arguments; a string function checks its arguments itself. */
	int getMinArgs() {
		return function instanceof AbstractFunction ? ((AbstractFunction) function).getMinArgs() : 0;
	}

	int getMaxArgs() {
		return function instanceof AbstractFunction ? ((AbstractFunction) function).getMaxArgs() : Integer.MAX_VALUE;
	}

	/**
	 * The function's value for the arguments. Dates are given to it as ParsedTime values; its result has the
	 * function's type. A string function gets its arguments as text and gives text; of a NULL argument it gives NULL.
	 */
	TypedValue call(EvalContext context, TypedValue[] args) throws Exception {
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			Object v = args[i].getValue();
			values[i] = v instanceof java.util.Date ? new ParsedTime((java.util.Date) v) : v;
		}
		if (function instanceof AttributeFormatter) {
			String[] text = new String[values.length];
			for (int i = 0; i < values.length; i++) {
				if (values[i] == null)
					return TypedValue.nullValue();
				text[i] = CONVERTER.toStringValue(values[i], null);
			}
			return TypedValue.of(((AttributeFormatter) function).evaluate(text));
		}
		AbstractFunction f = (AbstractFunction) function;
		Object result = f.evaluate(context, values);
		if (result == null)
			return TypedValue.nullValue();
		if (f.getType() == AbstractFunction.TYPE_OF_RESULT)
			return StatementRewriter.toValue(result);
		int type = f.getType();
		if (result instanceof ParsedTime && type != Types.DATE && type != Types.TIME)
			type = Types.TIMESTAMP;
		return new TypedValue(type, CONVERTER.convert(result, Types.OTHER, type), null);
	}
}

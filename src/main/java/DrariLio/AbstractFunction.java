package DrariLio;

/**
 * A SQL scalar function the engine computes for each row, found by its name through ClassRegistry.
 * It has a name, the java.sql.Types type of its result (-99: the type of the value it returns) and the
 * number of arguments it takes; evaluate gets the argument values (null for SQL NULL).
 */
abstract class AbstractFunction {

	static final int TYPE_OF_RESULT = -99;

	protected final TypeConverter converter = new TypeConverter();

	private final String name;
	private final int type;
	private final int minArgs;
	private final int maxArgs;

	protected AbstractFunction(String name, int type, int minArgs, int maxArgs) {
		this.name = name;
		this.type = type;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
	}

	public abstract Object evaluate(EvalContext context, Object[] args) throws Exception;

	String getName() {
		return name;
	}

	int getType() {
		return type;
	}

	int getMinArgs() {
		return minArgs;
	}

	int getMaxArgs() {
		return maxArgs;
	}

	/** An error unless the number of arguments is one the function takes. */
	protected void checkParameters(Object[] args) throws JsonException {
		if (args.length < minArgs || args.length > maxArgs)
			throw new JsonException(name, "The function " + name + " takes " + (minArgs == maxArgs ? "" + minArgs : minArgs + " to " + maxArgs)
					+ " parameter(s); " + args.length + " given.");
	}

	protected boolean isNull(Object value) {
		return value == null;
	}

	/** The value as a ParsedTime of its own (see TypeConverter.toDate); the default when it is null. */
	protected ParsedTime toDate(EvalContext context, Object value, ParsedTime defaultValue) throws JsonException {
		return converter.toDate(value, defaultValue);
	}
}

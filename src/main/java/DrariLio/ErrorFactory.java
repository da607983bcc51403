package DrariLio;

/**
 * Makes the exceptions the program throws.
 */
class ErrorFactory {
	/** Each {n} in the pattern is replaced by argument n; quotes stay as they are. */
	static JsonException create(ErrorCategory category, String pattern, Object[] args) {
		String message = pattern;
		for (int i = 0; i < args.length; i++) {
			message = message.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return new JsonException(category.name(), message);
	}
}

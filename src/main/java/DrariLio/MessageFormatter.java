package DrariLio;

/**
 * Fills a message pattern: each {n} is replaced by argument n; quotes stay as they are.
 */
class MessageFormatter {

	static String format(String pattern, Object[] args) {
		String message = pattern;
		for (int i = 0; i < args.length; i++)
			message = message.replace("{" + i + "}", String.valueOf(args[i]));
		return message;
	}
}

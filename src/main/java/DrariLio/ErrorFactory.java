package DrariLio;

import java.sql.SQLException;

/**
 * Makes the exceptions the program throws. Those made from an ErrorInfo are DriverErrors that keep
 * its code, so the SQLException made of them carries it.
 */
class ErrorFactory {

	static JsonException wrap(Throwable e) {
		if (e instanceof JsonException)
			return (JsonException) e;
		return new CodedError(0, e.getMessage() == null ? e.toString() : e.getMessage(), e);
	}

	/** The error as a JsonException of the category; a JsonException stays as it is. */
	static JsonException wrap(Exception e, ErrorCategory category) {
		if (e instanceof JsonException)
			return (JsonException) e;
		return new JsonException(category.name(), StringUtils.messageOf(e), e);
	}

	static JsonException wrap(ErrorInfo info) {
		return create(info);
	}

	static JsonException wrap(Exception cause, ErrorInfo info) {
		return createWithCause(cause, info);
	}

	static JsonException create(ErrorInfo info) {
		return createWithCause(null, info);
	}

	static JsonException toException(ErrorInfo info) {
		return create(info);
	}

	static JsonException createWithCause(Exception cause, ErrorInfo info) {
		int code = 0;
		if (info.getErrorCode().matches("-?\\d+"))
			code = Integer.parseInt(info.getErrorCode());
		return new CodedError(code, info.getDescription(), cause);
	}

	/** Each {n} in the pattern is replaced by argument n; quotes stay as they are. */
	static JsonException create(ErrorCategory category, String pattern, Object[] args) {
		String message = pattern;
		for (int i = 0; i < args.length; i++) {
			message = message.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return new JsonException(category.name(), message);
	}

	/** An error of the function or formatter named source; each {n} in the pattern is replaced by argument n. */
	static JsonException create(String source, String pattern, Object[] args) {
		return new JsonException(source, format(pattern, args));
	}

	static JsonException create(String source, String message) {
		return new JsonException(source, message);
	}

	/** The pattern with each {n} replaced by argument n; quotes stay as they are. */
	static String format(String pattern, Object[] args) {
		String message = pattern;
		for (int i = 0; i < args.length; i++) {
			message = message.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return message;
	}

	/** An error of a part of the program with its cause; each {n} in the pattern is replaced by argument n. */
	static JsonException createException(ErrorCategory category, Exception cause, String pattern, Object[] args) {
		return new JsonException(category.name(), format(pattern, args), cause);
	}

	static class CodedError extends DriverError {

		CodedError(int code, String message, Throwable cause) {
			super(code, null, message, null, cause);
		}

		@Override
		public SQLException toSQLException() {
			return new SQLException(getMessage(), getSqlState(), getErrorCode(), this);
		}
	}
}

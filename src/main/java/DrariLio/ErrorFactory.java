package DrariLio;

import java.sql.SQLException;

/**
 * Makes the driver's exceptions from an ErrorInfo or another exception. The exceptions are
 * DriverErrors that keep the ErrorInfo's code, so the SQLException made of them carries it.
 */
class ErrorFactory {

	static JsonException wrap(Throwable e) {
		if (e instanceof JsonException)
			return (JsonException) e;
		return new CodedError(0, e.getMessage() == null ? e.toString() : e.getMessage(), e);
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

package DrariLio;

/**
 * An error of the data provider's script engine and locator; JsonException is one.
 */
@SuppressWarnings("serial")
class ProviderException extends Exception {

	ProviderException(String message) {
		super(message);
	}

	ProviderException(String message, Throwable cause) {
		super(message, cause);
	}
}

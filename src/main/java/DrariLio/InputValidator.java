package DrariLio;

/**
 * Checks that an operation got an input it needs.
 */
class InputValidator {

	static void require(String name, RequestParam inputs) throws JsonException {
		String value = inputs.get(name);
		if (value == null || value.isEmpty())
			throw ErrorFactory.create(new ErrorInfo("The input '" + name + "' is required."));
	}

	static void require(String name, RequestHandle handle) throws JsonException {
		require(name, handle.getInputs());
	}
}

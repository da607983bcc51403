package DrariLio;

/**
 * Makes the value sets of the script locator.
 */
class ParamFactory {

	static RequestParam create() {
		return new RequestParam();
	}
}

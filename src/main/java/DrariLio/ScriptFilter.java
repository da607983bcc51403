package DrariLio;

/**
 * Which script files the locator leaves out: hidden files (names starting with '.').
 */
class ScriptFilter {

	static boolean isIgnored(String name) {
		return name.startsWith(".");
	}
}

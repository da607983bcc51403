package DrariLio;

/**
 * The severities of an ebMS error: 0 warning, 1 failure.
 */
class SeverityLevels {

	static String toText(int severity) {
		return severity == 1 ? "failure" : severity == 0 ? "warning" : String.valueOf(severity);
	}
}

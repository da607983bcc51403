package DrariLio;

/**
 * The categories of log lines.
 */
enum TraceCategory {
	ROOT;

	/** The category of that name under this one. */
	String get(String name) {
		return this == ROOT ? name : name() + "." + name;
	}
}

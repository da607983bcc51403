package DrariLio;

/**
 * Where a script was found: its name and directory, and either its file or its text, and the
 * search location (SourceLocator.SEARCH_*) that found it.
 */
class ObjectInfo {
	String name;
	String directory;
	String script;
	String filePath;
	int source;
}

package DrariLio;

/**
 * Finds the classes (operations, functions, formatters) and objects a script or statement names.
 */
interface ClassResolver {

	/** The class of that name, or null. */
	Class loadClass(String name) throws JsonException;

	/** The object of that name, or null. */
	Object lookupObject(String key) throws JsonException;
}

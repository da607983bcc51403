package DrariLio;

/**
 * Finds a class by its full name.
 */
final class ClassLookup {

	private ClassLookup() {
	}

	/** The class, not yet initialized; null when there is none of that name. */
	static Class find(String name) {
		try {
			return Class.forName(name, false, ClassLookup.class.getClassLoader());
		} catch (ClassNotFoundException | LinkageError e) {
			return null;
		}
	}
}

package DrariLio;

/**
 * An entry of RefCountCache, shared by its users and counted.
 */
class SharedEntry {
	private int refCount;

	synchronized void addRef() {
		refCount++;
	}

	/** Drops one reference; returns the references left. */
	synchronized int release() {
		if (refCount > 0) {
			refCount--;
		}
		return refCount;
	}
}

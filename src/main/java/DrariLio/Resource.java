package DrariLio;

/**
 * Something ClosableRegistry closes.
 */
interface Resource {
	void close();
}

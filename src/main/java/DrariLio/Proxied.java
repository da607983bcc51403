package DrariLio;

/**
 * <p>Implemented by proxies that can hand out the object they stand for.</p>
 */
public interface Proxied {
	/**
	 * @return the object this proxy stands for.
	 */
	<T> T getImpl();

	/**
	 * @param s the class to test.
	 * @return <tt>true</tt> if this proxy stands for an instance of the given class.
	 */
	boolean isProxyFor(Class<?> s);
}

/*
 * Reads ints and chars in sequence, reports whether input remains, and skips ahead.
 */
package DrariLio;

public interface CharSource
{

	public abstract boolean hasMore();

	public abstract int readInt()
		throws Exception;

	public abstract char readChar()
		throws Exception;

	public abstract void skip(int size);

}

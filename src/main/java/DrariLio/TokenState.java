/*
 * Bundles a char buffer with pos, limit, line and text fields; it has no behavior.
 */
package DrariLio;

public class TokenState {

	public char[] chars;
	public int pos, limit, line;
	public String text;
}

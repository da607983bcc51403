package DrariLio;

/**
 * The quote and escape characters of a text syntax.
 */
abstract class SpecialCharSet {
	public abstract char[] getQuoteChars();

	public abstract char[] getEscapeChars();
}

/*
 * A special-character set whose only escape character is a backslash and whose only quote
 * character is NUL.
 */
package DrariLio;

class EscapeCharSet extends SpecialCharSet {

	@Override
	public char[] getQuoteChars() {
		return new char[] {'\0'};
	}

	@Override
	public char[] getEscapeChars() {
		return new char[] {'\\'};
	}
}

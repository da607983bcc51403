/*
 * Builds and parses XML namespace declarations of the form xmlns:prefix="uri", holding prefix, uri
 * and the full text in three shared fields. Both declare and parse call reset first, so a rejected
 * input leaves all three null rather than values from an earlier call.
 */
package DrariLio;

class NamespaceDeclaration {
	String prefix = null;
	String declaration = null;
	String uri = null;

	public NamespaceDeclaration() {
	}

	public NamespaceDeclaration(String s) {
		parse(s);
	}

	/**
	 * Returns null, with every field null, when either argument is null or empty; unlike parse,
	 * the prefix is stored without lower-casing.
	 */
	public String declare(String prefix, String uri) {
		reset();
		if (prefix != null && uri != null && !prefix.equals("") && !uri.equals("")) {
			this.prefix = prefix;
			this.uri = uri;
			declaration = "xmlns:" + prefix + "=\"" + uri + "\"";
			return declaration;
		} else {
			return null;
		}
	}

	private void reset() {
		prefix = null;
		uri = null;
		declaration = null;
	}

	// Reads a declaration of the form xmlns:prefix="uri"; the prefix is lower-cased
	// and the quotes around the uri are dropped.
	public void parse(String s) {
		reset();
		if (s == null || s.equals(""))
			return;
		int i = s.length();
		if (i <= 6)
			return;
		if (!s.substring(0, 6).equals("xmlns:"))
			return;
		boolean inPrefix = true;
		for (int j = 6; j < i; j++) {
			char c = s.charAt(j);
			if (c == '=' && inPrefix) {
				char next = j + 1 < i ? s.charAt(j + 1) : 0;
				if (next == '"') {
					j++;
					// Lowering the loop end by one drops the closing quote: for xmlns:Ab="u" the
					// prefix becomes "ab" and the uri "u".
					i--;
				}
				inPrefix = false;
			} else if (inPrefix) {
				if (prefix == null)
					prefix = "";
				if (c >= 'A' && c <= 'Z')
					prefix += (char) ((c - 65) + 97);
				else if (c >= 'a' && c <= 'z' || c >= '0' && c <= '9')
					prefix += c;
				else
					break;
			} else {
				if (uri == null)
					uri = "";
				uri += c;
			}
		}

		// A prefix character other than a letter or digit ends the loop before any uri is read, so
		// the uri stays null and everything is reset.
		if (prefix == null || uri == null) {
			reset();
			return;
		} else {
			declaration = "xmlns:" + prefix + "=\"" + uri + "\"";
			return;
		}
	}
}

package DrariLio;

class SqlParseUtils {

    /**
     * Reads past a name that may be qualified (a.b.c), each part bare or in one of the quote characters.
     */
    static void skipIdentifier(Tokenizer reader, String quoteChars) throws Exception {
        do {
            Token t = reader.next();
            char c = t.isEnd() ? ' ' : t.text.charAt(0);
            if (!Character.isLetterOrDigit(c) && c != '_' && quoteChars.indexOf(c) < 0) {
                throw new JsonException("SqlParseUtils", "A name was expected at position " + t.start + ".");
            }
        } while (reader.peek().matches(".") && reader.next() != null);
    }
}

package DrariLio;

/**
 * Reads SQL text token by token from a position (a character offset), skipping white space: words,
 * quoted names and strings ('', "", [], ``) and single characters.
 */
class Tokenizer {

    private final String input;
    private int position;

    Tokenizer(String input) {
        this.input = input;
    }

    int getPosition() {
        return position;
    }

    Token peek() {
        return scan(position);
    }

    Token next() {
        Token t = scan(position);
        position = t.end;
        return t;
    }

    void expect(String text) throws Exception {
        Token t = next();
        if (!t.matches(text)) {
            throw new JsonException("Tokenizer", "Expected '" + text + "' but found '" + t.text + "' at position " + t.start + ".");
        }
    }

    private Token scan(int from) {
        int i = from, n = input.length();
        while (i < n && Character.isWhitespace(input.charAt(i))) {
            i++;
        }
        if (i >= n) {
            return new Token("", false, n, n);
        }
        int start = i;
        char c = input.charAt(i);
        if (c == '\'' || c == '"' || c == '[' || c == '`') {
            char close = c == '[' ? ']' : c;
            i++;
            while (i < n && (input.charAt(i) != close || (i + 1 < n && input.charAt(i + 1) == close && ++i > 0))) {
                i++;
            }
            i = Math.min(i + 1, n);
        } else if (Character.isLetterOrDigit(c) || c == '_') {
            while (i < n && (Character.isLetterOrDigit(input.charAt(i)) || "_@#$".indexOf(input.charAt(i)) >= 0)) {
                i++;
            }
        } else {
            i++;
        }
        return new Token(input.substring(start, i), false, start, i);
    }
}

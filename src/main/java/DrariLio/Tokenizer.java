package DrariLio;

/**
 * Reads SQL text token by token from a position (a character offset), skipping white space and comments.
 */
class Tokenizer {

    private final String input;
    private int position;

    Tokenizer(String input) {
        this.input = input;
    }

    String getInput() {
        return input;
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    /**
     * True only when nothing but white space and comments remains, since scan then returns the
     * empty end token.
     */
    boolean atEnd() {
        return peek().isEnd();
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
            throw error("Expected '" + text + "' but found '" + t.text + "'");
        }
    }

    Exception error(String message) {
        // When called from expect, the position is already past the mismatched token.
        return ErrorFactory.create(new ErrorInfo(393217, message + " at position " + position + "."));
    }

    private Token scan(int from) {
        int i = from, n = input.length();
        while (i < n) {
            char c = input.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '-' && i + 1 < n && input.charAt(i + 1) == '-') {
                while (i < n && input.charAt(i) != '\n' && input.charAt(i) != '\r') {
                    i++;
                }
            } else if (c == '/' && i + 1 < n && input.charAt(i + 1) == '*') {
                int end = input.indexOf("*/", i + 2);
                // An unclosed block comment runs to the end of the input.
                i = end < 0 ? n : end + 2;
            } else {
                break;
            }
        }
        if (i >= n) {
            return new Token("", false, n, n);
        }
        int start = i;
        char c = input.charAt(i);
        if (c == '\'' || c == '"' || c == '[' || c == '`') {
            char close = c == '[' ? ']' : c;
            i++;
            // Inside single quotes a doubled quote is an escape: ++i steps over the first quote
            // and the loop body over the second, so 'it''s' stays one token, quotes included.
            while (i < n && (input.charAt(i) != close || (close == '\'' && i + 1 < n && input.charAt(i + 1) == '\'' && ++i > 0))) {
                i++;
            }
            // Steps past the closing quote; an unclosed literal ends at the end of the input.
            i = Math.min(i + 1, n);
        } else if (Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#' || c == '.') {
            while (i < n && (Character.isLetterOrDigit(input.charAt(i)) || "_@#$.".indexOf(input.charAt(i)) >= 0)) {
                i++;
            }
        } else {
            String two = i + 1 < n ? input.substring(i, i + 2) : "";
            // Two-character operators are taken whole, so a<>b gives a, <>, b; any other symbol is
            // a one-character token.
            i += two.equals("<>") || two.equals("!=") || two.equals("<=") || two.equals(">=") || two.equals("||") ? 2 : 1;
        }
        String text = input.substring(start, i);
        return new Token(text, SqlParser.RESERVED.contains(text.toUpperCase()), start, i);
    }
}

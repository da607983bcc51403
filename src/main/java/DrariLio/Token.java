package DrariLio;

/**
 * A token of SQL text as Tokenizer reads it: its text as written; special when it is a reserved word.
 */
class Token {

    final String text;
    final boolean special;
    final int start;
    final int end;

    Token(String text, boolean special, int start, int end) {
        this.text = text;
        this.special = special;
        this.start = start;
        this.end = end;
    }

    boolean isEnd() {
        return start == end;
    }

    boolean matches(String s) {
        return !isEnd() && text.equalsIgnoreCase(s);
    }
}

package DrariLio;

/**
 * Quotes identifiers with a pattern such as "[%s]" or "`%s`"; a closing quote inside a name is doubled.
 * The parameter marker and the options are those of the dialect's SQL; quoting does not depend on them.
 */
class IdentifierQuoter {

    private final String pattern;

    IdentifierQuoter(String pattern, String parameterMarker, boolean... options) {
        this.pattern = pattern;
    }

    /** The opening and closing quote characters, such as "[]", or "`" when both are the same. */
    String getQuoteChars() {
        String open = pattern.substring(0, pattern.indexOf("%s"));
        String close = pattern.substring(pattern.indexOf("%s") + 2);
        return open.equals(close) ? open : open + close;
    }

    String quote(String name) {
        String close = pattern.substring(pattern.indexOf("%s") + 2);
        return String.format(pattern, close.isEmpty() ? name : name.replace(close, close + close));
    }

    /** The name without the quotes of this pattern around it. */
    String unquote(String name) {
        String open = pattern.substring(0, pattern.indexOf("%s"));
        String close = pattern.substring(pattern.indexOf("%s") + 2);
        if (!open.isEmpty() && name.length() >= 2 && name.startsWith(open) && name.endsWith(close)) {
            return name.substring(open.length(), name.length() - close.length()).replace(close + close, close);
        }
        return name;
    }
}

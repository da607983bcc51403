package DrariLio;

/**
 * Data access error texts: "{0}", "{1}", ... in a pattern take the arguments' text.
 */
class ErrorMessages {

    static String format(String pattern, Object[] args) {
        String[] texts = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            texts[i] = String.valueOf(args[i]);
        }
        return StringUtils.format(pattern, texts);
    }

    static JsonException createException(String source, String pattern, Object[] args) {
        return new JsonException(source, format(pattern, args));
    }
}

package DrariLio;

/**
 * Names of character sets as server variables give them.
 */
class CharsetNames {

    static final String DEFAULT_CHARSET = "utf8";
}

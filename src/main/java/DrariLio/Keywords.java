package DrariLio;

/**
 * Names of the aggregate and ranking functions; an instance is a keyword token of a statement (DEFAULT: DefaultFunction).
 */
class Keywords {
    public static final String DEFAULT_KEYWORD = "DEFAULT";
    public static final String AVG = "AVG";
    public static final String SUM = "SUM";
    public static final String VAR = "VAR";
    public static final String VARP = "VARP";
    public static final String STDEV = "STDEV";
    public static final String STDEVP = "STDEVP";
    public static final String CHECKSUM_AGG = "CHECKSUM_AGG";
    public static final String MAX = "MAX";
    public static final String MIN = "MIN";
    public static final String COUNT = "COUNT";
    public static final String COUNT_BIG = "COUNT_BIG";
    public static final String GROUP_CONCAT = "GROUP_CONCAT";
    public static final String ROW_NUMBER = "ROW_NUMBER";
    public static final String RANK = "RANK";
    public static final String DENSE_RANK = "DENSE_RANK";
    public static final String NTILE = "NTILE";
    public static final String LAG = "LAG";
    public static final String LEAD = "LEAD";

    private final String keyword;
    private final int kind;

    /**
     * A keyword token; kind tells keywords apart for their users (4 for DEFAULT).
     */
    Keywords(String keyword, int kind) {
        this.keyword = keyword;
        this.kind = kind;
    }

    int getKind() {
        return kind;
    }
}

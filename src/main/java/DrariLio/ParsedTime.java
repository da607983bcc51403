package DrariLio;

/**
 * A point in time read from a statement, with its kind: 0 timestamp, 1 date, 2 time.
 */
class ParsedTime {

    private final int kind;
    private final long millis;

    public ParsedTime(int kind, long millis) {
        this.kind = kind;
        this.millis = millis;
    }

    public int getKind() {
        return kind;
    }

    public long getMillis() {
        return millis;
    }

    @Override
    public String toString() {
        java.sql.Timestamp ts = new java.sql.Timestamp(millis);
        return kind == 1 ? new java.sql.Date(millis).toString() : kind == 2 ? new java.sql.Time(millis).toString() : ts.toString();
    }
}

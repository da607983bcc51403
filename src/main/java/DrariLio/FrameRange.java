package DrariLio;

/**
 * A time range on a source: rows with startColumn at or after the start and endColumn at or before the end.
 */
class FrameRange {

    private final ColumnRef columnRef;
    private final String startColumn;
    private final String endColumn;
    private final ParsedTime startValue;
    private final ParsedTime endValue;
    private ValueLiteral bound;

    public FrameRange(ColumnRef columnRef, String startColumn, ParsedTime startValue, String endColumn, ParsedTime endValue) {
        this.columnRef = columnRef;
        this.startColumn = startColumn;
        this.startValue = startValue;
        this.endColumn = endColumn;
        this.endValue = endValue;
    }

    public ColumnRef getColumnRef() {
        return columnRef;
    }

    public String getStartColumn() {
        return startColumn;
    }

    public String getEndColumn() {
        return endColumn;
    }

    public ParsedTime getStartValue() {
        return startValue;
    }

    public ParsedTime getEndValue() {
        return endValue;
    }

    public void setBound(ValueLiteral bound) {
        this.bound = bound;
    }
}

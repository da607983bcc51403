package DrariLio;

/**
 * The OVER (PARTITION BY ... ORDER BY ...) window of a function call.
 */
class WindowSpec {

    private final ExprList<ExprValue> partitionBy;
    private final ExprList<OrderItem> orderBy;
    private final String frame;

    public WindowSpec(ExprList<ExprValue> partitionBy, ExprList<OrderItem> orderBy, String frame) {
        this.partitionBy = partitionBy;
        this.orderBy = orderBy;
        this.frame = frame;
    }

    public ExprList<ExprValue> getPartitionBy() {
        return partitionBy;
    }

    public ExprList<OrderItem> getOrderBy() {
        return orderBy;
    }

    /**
     * The ROWS/RANGE frame clause as written, or null.
     */
    public String getFrame() {
        return frame;
    }
}

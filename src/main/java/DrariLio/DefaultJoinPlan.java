package DrariLio;

/**
 * Reads each source on its own and joins the rows in the engine.
 */
class DefaultJoinPlan implements JoinPlan {

    private final JoinOptions options;

    public DefaultJoinPlan(JoinOptions options) {
        this.options = options;
    }

    @Override
    public JoinOptions getOptions() {
        return options;
    }
}

package DrariLio;

/**
 * Joins two sources read in the same order by merging their rows.
 */
class MergeJoinPlan extends DefaultJoinPlan {

    public MergeJoinPlan(JoinOptions options) {
        super(options);
    }
}

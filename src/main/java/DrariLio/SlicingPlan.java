package DrariLio;

import java.util.List;

/**
 * Reads a source with native order in slices by the given key column uses.
 */
class SlicingPlan extends DefaultJoinPlan {

    @SuppressWarnings("rawtypes")
    private final List keys;

    @SuppressWarnings("rawtypes")
    public SlicingPlan(List keys, JoinOptions options) {
        super(options);
        this.keys = keys;
    }

}

package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * The time ranges a statement is restricted to.
 */
class TimeFrame {

    private final List<FrameRange> ranges = new ArrayList<FrameRange>();

    public List<FrameRange> getRanges() {
        return ranges;
    }
}

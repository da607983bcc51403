package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Errors found while validating EDI segments, with the X12 acknowledgment codes they carry.
 */
class ErrorLog {

    /**
     * One error: its number, message, the segment's position and name, the loop id, the segment
     * error code, the element error code, the element position and the start and end offsets.
     */
    record Entry(int code, String message, int segmentPosition, String segmentName, String loopId,
            String segmentError, String elementError, int elementPosition, int start, int end) {
    }

    private final List<Entry> entries = new ArrayList<>();

    public void addError(int code, String message, int segmentPosition, String segmentName, String loopId,
            String segmentError, String elementError, int elementPosition, int start, int end) {
        entries.add(new Entry(code, message, segmentPosition, segmentName, loopId, segmentError, elementError,
                elementPosition, start, end));
    }

    public int size() {
        return entries.size();
    }

    public Entry get(int index) {
        return entries.get(index);
    }
}

package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * A change event: its kind (EventCatalog) and the values of the row it carries, in the table's column order.
 */
class Record {

    protected int eventId;
    protected final List<Object> values = new ArrayList<Object>();

    Record(int eventId, List<Object> values) {
        this.eventId = eventId;
        this.values.addAll(values);
    }

    int getEventId() {
        return eventId;
    }

    List<Object> getValues() {
        return values;
    }

    boolean isEmpty() {
        return values.isEmpty();
    }
}

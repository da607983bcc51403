package DrariLio;

import java.util.ArrayList;

/**
 * A row an event reader fills from events.
 */
class RecordRow extends Record {

    RecordRow() {
        super(-1, new ArrayList<Object>());
    }

    /** Takes the event's kind and values in place of the row's. */
    void load(Record event) {
        eventId = event.getEventId();
        values.clear();
        values.addAll(event.getValues());
    }
}

package DrariLio;

import com.github.shyiko.mysql.binlog.event.EventType;

/**
 * The kinds of change events EventConnection reads from a MariaDB or MySQL binary log. An event's id is
 * the position of its type in the binlog library's EventType.
 */
class EventCatalog {

    enum Types {
        INSERT(EventType.WRITE_ROWS), UPDATE(EventType.UPDATE_ROWS), DELETE(EventType.DELETE_ROWS);

        private final EventType type;

        Types(EventType type) {
            this.type = type;
        }

        int getId() {
            return type.ordinal();
        }

        /** Whether the id is of any event that carries rows (such as the v2 row events MySQL writes). */
        static boolean isDataEvent(int id) {
            return id >= 0 && id < EventType.values().length && EventType.isRowMutation(EventType.values()[id]);
        }
    }
}

/*
 * Reads row-change events from a MariaDB binary log and checks that they become rows like the ones
 * a SELECT gives. A latin1 table is recreated, and the event connection opens before the insert,
 * update and delete run. An EventFilter over that table then reads the four events that follow and
 * maps each one to a kind and its named values.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Change events from the binary log of the MariaDB that .ci/run starts. */
class EventFilterTest {

    @Test
    void readsChangeEventsIntoRows() throws Exception {
        MariaDbDataAccess access = new MariaDbDataAccess(MariaDbDataAccessTest.settings());
        MariaDbDataAccessTest.run(access, "DROP TABLE IF EXISTS a5_items",
                "CREATE TABLE a5_items (id INT PRIMARY KEY, name VARCHAR(20), qty INT, note TEXT, seen DATETIME) CHARACTER SET latin1");
        // The table's columns, read from the database, are what EventFilter receives to describe
        // its rows.
        TableMeta items = new TableMeta("a5_items", access.getColumns(MariaDbDataAccessTest.DB, null, "a5_items", null));
        try (EventConnection events = new EventConnection(MariaDbDataAccessTest.HOST, Integer.parseInt(MariaDbDataAccessTest.PORT),
                MariaDbDataAccessTest.USER, MariaDbDataAccessTest.PASSWORD, MariaDbDataAccessTest.DB)) {
            // connect comes before the statements, so their events are among those read below.
            events.connect(10000);
            MariaDbDataAccessTest.run(access, "INSERT INTO a5_items VALUES (1, 'pen', 3, 'café', '2024-03-05 06:07:08'), (2, 'ink €', 5, NULL, NULL)",
                    "UPDATE a5_items SET qty = 4 WHERE id = 1", "DELETE FROM a5_items WHERE id = 2");
            SelectStatement select = new SelectStatement(SqlStatement.parse("SELECT id, name, qty, note, seen FROM a5_items"), null, null, null);
            List<String> rows = new ArrayList<>();
            // Four records are read, with 10000 as the second argument: the two-row insert gives
            // two events, then come one update and one delete.
            for (Record r : new EventFilter(events, items, select).read(4, 10000)) {
                String kind = r.getEventId() == EventCatalog.Types.INSERT.getId() ? "insert"
                        : r.getEventId() == EventCatalog.Types.UPDATE.getId() ? "update"
                        : r.getEventId() == EventCatalog.Types.DELETE.getId() ? "delete" : "other";
                rows.add(kind + " " + ((EventRow) r).getNamedValues());
            }
            // text in the column's character set and DATETIME as java.sql.Timestamp, as a SELECT gives them
            String pen = "id=1, name=pen, qty=%d, note=café, seen=2024-03-05 06:07:08.0}", ink = "id=2, name=ink €, qty=5, note=null, seen=null}";
            // The update shows the row after the change, with qty 4, and the delete shows the row
            // that was removed.
            assertEquals(List.of("insert {" + pen.formatted(3), "insert {" + ink, "update {" + pen.formatted(4), "delete {" + ink), rows);
        }
        access.close();
    }
}

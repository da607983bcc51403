package DrariLio;

import com.github.shyiko.mysql.binlog.BinaryLogClient;
import com.github.shyiko.mysql.binlog.event.DeleteRowsEventData;
import com.github.shyiko.mysql.binlog.event.Event;
import com.github.shyiko.mysql.binlog.event.EventData;
import com.github.shyiko.mysql.binlog.event.TableMapEventData;
import com.github.shyiko.mysql.binlog.event.UpdateRowsEventData;
import com.github.shyiko.mysql.binlog.event.WriteRowsEventData;
import com.github.shyiko.mysql.binlog.event.deserialization.EventDeserializer;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The change events of a MariaDB or MySQL database, read from the server's row-based binary log from the
 * moment of connect (the binlog library's BinaryLogClient; the user needs REPLICATION SLAVE and BINLOG
 * MONITOR). Each row an insert, update (its new values) or delete touches is one Record, its values as the
 * library reads them (EventRow converts them by the table's columns).
 */
class EventConnection implements AutoCloseable {

    private final BinaryLogClient client;
    private final String database;
    private final Map<Long, String> tables = new ConcurrentHashMap<Long, String>();
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

    EventConnection(String host, int port, String user, String password, String database) {
        this.database = database;
        client = new BinaryLogClient(host, port, user, password);
        client.setServerId(65535 + (System.nanoTime() & 0xFFFF));
        client.registerEventListener(this::onEvent);
        // CHAR and VARCHAR values as their bytes, which EventRow reads in the column's character set
        EventDeserializer deserializer = new EventDeserializer();
        deserializer.setCompatibilityMode(EventDeserializer.CompatibilityMode.CHAR_AND_BINARY_AS_BYTE_ARRAY);
        client.setEventDeserializer(deserializer);
    }

    void connect(long timeoutMillis) throws Exception {
        client.connect(timeoutMillis);
    }

    private void onEvent(Event event) {
        EventData data = event.getData();
        int id = event.getHeader().getEventType().ordinal();
        if (data instanceof TableMapEventData) {
            TableMapEventData map = (TableMapEventData) data;
            if (map.getDatabase().equalsIgnoreCase(database)) {
                tables.put(map.getTableId(), map.getTable());
            } else {
                tables.remove(map.getTableId());
            }
        } else if (data instanceof WriteRowsEventData) {
            WriteRowsEventData rows = (WriteRowsEventData) data;
            add(id, rows.getTableId(), rows.getRows());
        } else if (data instanceof UpdateRowsEventData) {
            UpdateRowsEventData rows = (UpdateRowsEventData) data;
            for (Map.Entry<Serializable[], Serializable[]> row : rows.getRows()) {
                add(id, rows.getTableId(), Collections.singletonList(row.getValue()));
            }
        } else if (data instanceof DeleteRowsEventData) {
            DeleteRowsEventData rows = (DeleteRowsEventData) data;
            add(id, rows.getTableId(), rows.getRows());
        }
    }

    private void add(int id, long tableId, List<Serializable[]> rows) {
        String table = tables.get(tableId);
        if (table != null) {
            for (Serializable[] row : rows) {
                events.add(new Object[] { table, new Record(id, Arrays.asList((Object[]) row)) });
            }
        }
    }

    /** The next event of the table, or null when none comes within the timeout; other tables' events are skipped. */
    Record nextEvent(String table, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        for (long left = timeoutMillis; left > 0; left = end - System.currentTimeMillis()) {
            Object[] event = events.poll(left, TimeUnit.MILLISECONDS);
            if (event != null && table.equalsIgnoreCase((String) event[0])) {
                return (Record) event[1];
            }
        }
        return null;
    }

    @Override
    public void close() throws Exception {
        client.disconnect();
    }
}

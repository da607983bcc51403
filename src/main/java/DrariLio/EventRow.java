package DrariLio;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row of change events, its values named by the columns a query selects.
 */
class EventRow extends RecordRow {

    private final Map<String, Object> named = new LinkedHashMap<String, Object>();

    /** Converts the values by the table's column types, then names them by the columns, each found by name among the table's columns. */
    void populate(ColumnMeta[] columns, TableMeta table) {
        named.clear();
        ColumnMeta[] all = table.getColumns();
        for (int i = 0; i < all.length && i < values.size(); i++) {
            values.set(i, convert(values.get(i), all[i]));
        }
        for (ColumnMeta column : columns) {
            for (int i = 0; i < all.length && i < values.size(); i++) {
                if (all[i].getName().equalsIgnoreCase(column.getName())) {
                    named.put(column.getName(), values.get(i));
                }
            }
        }
    }

    Map<String, Object> getNamedValues() {
        return named;
    }

    // A value of the binary log as a SELECT gives it: text as a String in the column's character set (tag CharacterSet),
    // date and time types as java.sql types (the log's DATE, TIME and DATETIME come as times of their fields in UTC, YEAR as a number).
    private static Object convert(Object value, ColumnMeta column) {
        LocalDateTime time = value instanceof java.util.Date && !(value instanceof Timestamp)
                ? LocalDateTime.ofInstant(Instant.ofEpochMilli(((java.util.Date) value).getTime()), ZoneOffset.UTC) : null;
        switch (column.getType()) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            return value instanceof byte[] ? new String((byte[]) value, charset(column.getTag("CharacterSet"))) : value;
        case Types.DATE:
            return time != null ? java.sql.Date.valueOf(time.toLocalDate())
                    : value instanceof Integer ? java.sql.Date.valueOf(LocalDate.of((Integer) value, 1, 1)) : value;
        case Types.TIME:
            return time != null ? Time.valueOf(time.toLocalTime()) : value;
        case Types.TIMESTAMP:
            return time != null ? Timestamp.valueOf(time) : value;
        default:
            return value;
        }
    }

    // MariaDB's latin1 is windows-1252 and its utf8mb3 and utf8mb4 are UTF-8; Java knows its other names (ascii, latin2, cp1250, ...).
    private static Charset charset(String name) {
        return name == null || name.startsWith("utf8") || !Charset.isSupported(name) ? StandardCharsets.UTF_8
                : Charset.forName(name.equals("latin1") ? "windows-1252" : name);
    }
}

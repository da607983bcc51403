/*
 * Runs SELECTs through JDBC and checks both the rows and, from the driver's log at Verbosity 3,
 * the REST calls that produced them. rows flattens a result set by position. lines records how
 * long the log is before the query under test, and calls then returns only the request lines
 * written after that point. Most tests first run a throwaway query, so that whatever the first
 * query on a connection logs falls before that mark. Other tests cover CASE, time comparisons,
 * culture and date-format settings, MaxRows, and error messages.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

// SELECTs through JDBC against the HBase REST stand-in (stubs/) on 127.0.0.1, port -Dhbase.port (18080), with
// stubs/hbase-sample.tsv. The driver's log (Verbosity 3) shows the REST calls that served each query.
class HBaseSelectTest {

    /**
     * HBaseMultiSourceTest imports this URL, so both classes use the same server.
     */
    static final String URL = "jdbc:apachehbase:Server=127.0.0.1;Port=" + System.getProperty("hbase.port", "18080");

    /**
     * Joins each row's columns, read by position from 1, with single spaces. A SQL NULL becomes
     * "null". rs is not closed.
     */
    static List<String> rows(ResultSet rs) throws SQLException {
        List<String> rows = new ArrayList<>();
        while (rs.next()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                sb.append(i > 1 ? " " : "").append(rs.getString(i));
            rows.add(sb.toString());
        }
        return rows;
    }

    // the REST calls logged while the query ran
    static List<String> calls(Path log, int from) throws Exception {
        // The whole log is read again on every call.
        List<String> lines = Files.readAllLines(log);
        // Keeps only lines containing " -> ", cuts everything through the first "] ", and removes
        // ":port", so the expected URLs do not depend on the port. If a line has no "] ", indexOf
        // gives -1 and the cut starts at index 1.
        return lines.subList(from, lines.size()).stream().filter(l -> l.contains(" -> "))
                .map(l -> l.substring(l.indexOf("] ") + 2).replace(":" + System.getProperty("hbase.port", "18080"), ""))
                .collect(Collectors.toList());
    }

    static int lines(Path log) throws Exception {
        // Returns 0 for a log that does not exist yet.
        return Files.exists(log) ? Files.readAllLines(log).size() : 0;
    }

    @Test
    void rowKeyReadIsOneGet() throws Exception {
        Path log = Files.createTempFile("hbase", ".log");
        try (Connection conn = DriverManager.getConnection(URL + ";Logfile=" + log + ";Verbosity=3");
                PreparedStatement ps = conn.prepareStatement("SELECT [info:name] AS x FROM customers WHERE rowkey = ?")) {
            ps.setString(1, "c001");
            // The first execution is closed unread. Its logged calls fall before the mark taken
            // next.
            ps.executeQuery().close();
            int from = lines(log);
            ResultSet rs = ps.executeQuery();
            assertEquals("x", rs.getMetaData().getColumnLabel(1));
            assertEquals(List.of("Alice Martin"), rows(rs));
            // The second execution of the equality on rowkey makes exactly one GET, on the row's
            // own path.
            assertEquals(List.of("GET http://127.0.0.1/customers/c001 -> 200"), calls(log, from));
            ps.setString(1, "nope");
            // A missing key gives an empty result rather than an error.
            assertEquals(List.of(), rows(ps.executeQuery()));
        }
    }

    @Test
    void rowKeyListIsOneMultigetWithoutMissingKeys() throws Exception {
        Path log = Files.createTempFile("hbase", ".log");
        try (Connection conn = DriverManager.getConnection(URL + ";Logfile=" + log + ";Verbosity=3")) {
            conn.createStatement().executeQuery("SELECT rowkey FROM customers WHERE rowkey = 'c002'").close();
            int from = lines(log);
            ResultSet rs = conn.createStatement().executeQuery(
                    "SELECT rowkey, [info:city], [info:joined] FROM customers WHERE rowkey IN ('c001', 'c003', 'nope')");
            // each row holds only its own cells: c003 has no info:joined
            assertEquals(List.of("c001 Lyon 2021-03-14", "c003 Lyon null"), rows(rs));
            // All three keys go in one multiget, including the missing one, which then produces no
            // row.
            assertEquals(List.of("GET http://127.0.0.1/customers/multiget?row=c001&row=c003&row=nope -> 200"), calls(log, from));
            // a row key compared otherwise than by = makes the whole condition a scan
            rs = conn.createStatement().executeQuery("SELECT rowkey FROM customers WHERE rowkey = 'c001' OR rowkey > 'c002'");
            // c001 matches the equality and c003 matches > 'c002'.
            assertEquals(List.of("c001", "c003"), rows(rs));
            rs = conn.createStatement().executeQuery("SELECT rowkey FROM customers WHERE rowkey = 'c003' OR [info:active]");
            // The boolean column alone serves as a condition; c003 enters here through its key.
            assertEquals(List.of("c001", "c003"), rows(rs));
            // an OR list goes on past the stop row of one branch while another admits rows
            rs = conn.createStatement().executeQuery("SELECT rowkey FROM customers WHERE rowkey <= 'c001' OR [info:city] = 'Lyon'");
            // c001 passes both branches, and c003 passes only the city branch, which lies beyond
            // the key branch's stop row.
            assertEquals(List.of("c001", "c003"), rows(rs));
        }
    }

    @Test
    void filteredScanPagesThroughTheScanner() throws Exception {
        Path log = Files.createTempFile("hbase", ".log");
        // Pagesize=2 appears below as n=2 on each scanner read.
        try (Connection conn = DriverManager.getConnection(URL + ";Pagesize=2;ExposeColumnTimestamp=true;Logfile=" + log + ";Verbosity=3")) {
            conn.createStatement().executeQuery("SELECT rowkey FROM customers WHERE rowkey = 'c002'").close();
            int from = lines(log);
            ResultSet rs = conn.createStatement().executeQuery("SELECT rowkey, [info:age] + 1 AS next_age FROM customers"
                    + " WHERE [info:city] LIKE 'Ly%' ORDER BY [info:age] DESC LIMIT 2 OFFSET 0");
            // The query adds 1 to ages 34 and 29, sorts them in descending order, and keeps two
            // rows.
            assertEquals(List.of("c001 35", "c003 30"), rows(rs));
            List<String> calls = calls(log, from);
            // The first call creates the scanner with a POST answered 201. Every later call is a
            // GET of the next two cells, answered 200 or 204.
            assertTrue(calls.get(0).startsWith("POST http://127.0.0.1/customers/scanner -> 201"), calls.toString());
            assertTrue(calls.size() > 3 && calls.subList(1, calls.size()).stream().allMatch(c -> c.matches("GET .*/scanner/\\d+\\?n=2 -> 20[04]")),
                    calls.toString());
            // The last logged Scanner line shows LIKE 'Ly%' sent to the server as a single-column
            // filter with a prefix comparator.
            String scanner = Files.readAllLines(log).stream().filter(l -> l.contains("Scanner ")).reduce((a, b) -> b).get();
            assertTrue(scanner.contains("SingleColumnValueFilter") && scanner.contains("BinaryPrefixComparator"), scanner);
            // a table larger than a page comes back whole, each cell with its timestamp column
            assertEquals(List.of("o1001 c001 3 1700000001000", "o1002 c002 1 1700000001100", "o1003 c001 12 1700000001200"),
                    rows(conn.createStatement().executeQuery("SELECT rowkey, [d:customer], [d:items], [d:items_timestamp] FROM orders")));
        }
    }

    @Test
    void caseExpressionsAndTimesOfDay() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL)) {
            assertEquals(List.of("c001 big 1", "c002 big 0", "c003 small 1"), rows(conn.createStatement().executeQuery("SELECT rowkey,"
                    + " CASE WHEN [info:age] > 30 THEN 'big' ELSE 'small' END, CASE [info:city] WHEN 'Lyon' THEN 1 ELSE 0 END FROM customers")));
            assertEquals(List.of("c002", "c003"), rows(conn.createStatement().executeQuery("SELECT rowkey FROM customers"
                    + " WHERE CASE [info:city] WHEN 'Oslo' THEN 0 ELSE [info:age] END < 30")));
            assertEquals(List.of("c001 even", "c002 odd", "c003 odd"), rows(conn.createStatement().executeQuery("SELECT rowkey,"
                    + " CASE ([info:age] % 2) WHEN 0 THEN 'even' ELSE 'odd' END FROM customers")));
            // a TIME column's values and a TIME literal compare as times of day
            assertEquals(List.of("3"), rows(conn.createStatement().executeQuery("SELECT rowkey FROM archive WHERE [info:at] > TIME '12:00:00'")));
            assertEquals(List.of("1"), rows(conn.createStatement().executeQuery("SELECT rowkey FROM archive WHERE [info:at] = TIME '08:15:00'")));
        }
    }

    @Test
    void pushedDownComparisonCheckedWithTheFilterSettings() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL + ";Culture=de-DE");
                PreparedStatement ps = conn.prepareStatement("SELECT rowkey FROM archive WHERE [info:amount] = ?")) {
            // Under de-DE the number is written 10,5, matching the text in archive row 1's cell.
            ps.setDouble(1, 10.5); // 10,5 in the filter and in the cell
            assertEquals(List.of("1"), rows(ps.executeQuery()));
        }
        try (Connection conn = DriverManager.getConnection(URL + ";TypeDetectionScheme=None;DatetimeFormat=dd.MM.yyyy HH:mm")) {
            // The TIMESTAMP literal matches the cell because both are handled through the
            // dd.MM.yyyy HH:mm format.
            assertEquals(List.of("003"), rows(conn.createStatement().executeQuery(
                    "SELECT rowkey FROM archive WHERE [info:due] = TIMESTAMP '2030-06-01 00:00:00'"))); // cell 01.06.2030 00:00
        }
        // The default zone is saved before being replaced and restored in the finally block, even
        // if an assertion fails.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Paris"));
        try (Connection conn = DriverManager.getConnection(URL + ";TypeDetectionScheme=None;DatetimeFormat=yyyy-MM-dd'T'HH:mm:ss;convertdatetimetogmt=true");
                PreparedStatement ps = conn.prepareStatement("SELECT rowkey FROM customers WHERE [info:seen] >= ?")) {
            // Paris is UTC+2 in June, so 10:00 local is 08:00 GMT. c003's 08:30 GMT passes.
            ps.setTimestamp(1, java.sql.Timestamp.valueOf("2025-06-30 10:00:00")); // 08:00:00 GMT; c003's cell is 08:30:00 GMT
            assertEquals(List.of("c001", "c003"), rows(ps.executeQuery()));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    void maxRowsCapsTheRows() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL + ";MaxRows=2"); Statement st = conn.createStatement()) {
            // The MaxRows connection setting keeps the first two of the three customers.
            assertEquals(List.of("c001", "c002"), rows(st.executeQuery("SELECT rowkey FROM customers")));
            String grouped = "SELECT rowkey, COUNT(*) FROM customers GROUP BY rowkey"; // the property leaves its 3 groups whole
            // The connection setting leaves all three groups of the grouped query in place.
            assertEquals(List.of("c001 1", "c002 1", "c003 1"), rows(st.executeQuery(grouped)));
            st.setMaxRows(1);
            // Statement.setMaxRows does cap the grouped query, here to one row.
            assertEquals(List.of("c001 1"), rows(st.executeQuery(grouped)));
            assertEquals(List.of("o1001"), rows(st.executeQuery("SELECT rowkey FROM orders")));
            st.setMaxRows(0);
            // setMaxRows(0) removes the statement's limit, and all three orders return.
            assertEquals(3, rows(st.executeQuery("SELECT rowkey FROM orders")).size());
        }
    }

    @Test
    void unknownTableColumnAndAmbiguousColumnAreErrors() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL)) {
            SQLException e = assertThrows(SQLException.class, () -> conn.createStatement().executeQuery("SELECT * FROM nope"));
            // An unknown table fails when the statement is run, with no error code checked.
            assertEquals("Unknown table 'nope'", e.getMessage());
            e = assertThrows(SQLException.class, () -> conn.createStatement().executeQuery("SELECT nope FROM customers"));
            assertEquals("Column or function 'nope' is not recognized", e.getMessage());
            // An unknown column carries the same error code as the rule errors in
            // HBaseMultiSourceTest.
            assertEquals(393217, e.getErrorCode());
            e = assertThrows(SQLException.class, () -> conn.createStatement().executeQuery("SELECT rowkey FROM customers, orders"));
            assertEquals("Ambiguous column name 'rowkey' for ''", e.getMessage());
            assertEquals(393217, e.getErrorCode());
        }
    }
}

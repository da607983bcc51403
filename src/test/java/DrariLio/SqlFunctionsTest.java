/*
 * Exercises the driver's SQL functions, date literals and value conversions through JDBC on the
 * customers table, and also the TimeValue parser on its own. Each test opens its own connection
 * from URL. Results are compared as strings built by the rows helpers, one string per row with the
 * columns joined by " | ", so every expected value can be worked out from the sample ages and seen
 * timestamps. Error cases go through error, which requires the query to fail with SQLException and
 * returns only its message.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.Test;

// The SQL functions, date literals and value conversions through JDBC against the HBase REST stand-in (stubs/) on
// 127.0.0.1, port -Dhbase.port (18080), with stubs/hbase-sample.tsv (customers: info:age 34/41/29, info:seen).
class SqlFunctionsTest {

    static final String URL = "jdbc:apachehbase:Server=127.0.0.1;Port=" + System.getProperty("hbase.port", "18080");

    /**
     * Runs the query on a new Statement and reads all of its rows through the ResultSet overload.
     */
    static List<String> rows(Connection conn, String sql) throws SQLException {
        return rows(conn.createStatement().executeQuery(sql));
    }

    /**
     * Reads the set to its end and builds one string per row. Each column is read with getString,
     * so a number shows in its Java text, such as 1156.0, and a SQL NULL shows as the text null.
     */
    static List<String> rows(ResultSet rs) throws SQLException {
        List<String> rows = new ArrayList<>();
        while (rs.next()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                sb.append(i > 1 ? " | " : "").append(rs.getString(i));
            rows.add(sb.toString());
        }
        return rows;
    }

    static String error(Connection conn, String sql) {
        return assertThrows(SQLException.class, () -> rows(conn, sql)).getMessage();
    }

    @Test
    void eachFunctionOnTheRowsOfATable() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL)) {
            // CHAR(age + 31) turns 34, 41 and 29 into codes 65, 72 and 60, which are A, H and <.
            // MOD(age, 7) gives 6, 6 and 1. SPACE(MOD(age, 4)) puts two, one and one blanks before
            // the '|', so the first row shows one more blank than the others. DEGREES and ATAN are
            // compared with the text Java's own arithmetic prints.
            assertEquals(List.of("A | " + 180.0 / Math.PI * 34 + " | 1156.0 | 6 |   | | " + Math.atan(34),
                    "H | " + 180.0 / Math.PI * 41 + " | 1681.0 | 6 |  | | " + Math.atan(41),
                    "< | " + 180.0 / Math.PI * 29 + " | 841.0 | 1 |  | | " + Math.atan(29)),
                    rows(conn, "SELECT CHAR([info:age] + 31), DEGREES([info:age]), POWER([info:age], 2), MOD([info:age], 7),"
                            + " SPACE(MOD([info:age], 4)) || '|', ATAN([info:age]) FROM customers"));
            // %h with %p gives the 12-hour clock, %j the day of the year and %U the week number.
            // Weeks start on Sunday: FDWEEK moves Tuesday 2999-01-01 back to 2998-12-30, and
            // LDWEEK(..., 1) goes to the Saturday one week on, 2999-01-12. FDQUARTER(..., -1)
            // gives the start of the previous quarter, so 2019-11-02 gives 2019-07-01. FROM_DAYS
            // counts whole days: 730034, 730041 and 730029 give 1998-10-07, 1998-10-14 and
            // 1998-10-02.
            assertEquals(List.of(
                    "2999-01-01 | 2999-01-01 09:00 AM Tuesday 001 00 | 2998-12-30 | 2999-01-12 | 2998-10-01 | 1998-10-07",
                    "2019-11-02 | 2019-11-02 12:00 PM Saturday 306 43 | 2019-10-27 | 2019-11-09 | 2019-07-01 | 1998-10-14",
                    "2025-06-30 | 2025-06-30 08:30 AM Monday 181 26 | 2025-06-29 | 2025-07-12 | 2025-01-01 | 1998-10-02"),
                    rows(conn, "SELECT DATE([info:seen]), DATE_FORMAT([info:seen], '%Y-%m-%d %h:%i %p %W %j %U'), FDWEEK([info:seen]),"
                            + " LDWEEK([info:seen], 1), FDQUARTER([info:seen], -1), FROM_DAYS(730000 + [info:age]) FROM customers"));
            // DATEADD keeps the time of day and formats the result with the Java pattern it is
            // given. SMALLDATETIMEFROMPARTS takes age - 30 as the month, so 34 gives April and 41
            // gives November. For 29 the month is -1, which rolls back to November 2023.
            assertEquals(List.of("2999-02-01 09:00 | 1 | 2024-04-01 10:15:00", "2019-12-02 12:00 | 11 | 2024-11-01 10:15:00",
                    "2025-07-30 08:30 | 6 | 2023-11-01 10:15:00"),
                    rows(conn, "SELECT DATEADD('month', 1, [info:seen], 'yyyy-MM-dd HH:mm'), MONTH([info:seen]),"
                            + " SMALLDATETIMEFROMPARTS(2024, [info:age] - 30, 1, 10, 15) FROM customers"));
            ResultSet rs = conn.createStatement().executeQuery("SELECT LAST_MONTH(), SYSUTCDATETIME(), DATE('2024-05-01 10:00'), [info:seen] FROM customers");
            assertTrue(rs.next());
            // LAST_MONTH comes back as a Timestamp for local midnight one month before today.
            assertEquals(Timestamp.valueOf(LocalDate.now().minusMonths(1).atStartOfDay()), rs.getObject(1));
            // SYSUTCDATETIME reads as text with seconds and a +0000 offset. The value itself is
            // passed as the failure message.
            assertTrue(rs.getString(2).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\+0000"), rs.getString(2));
            // DATE applied to text with a time returns a java.sql.Date, and the time is dropped.
            assertEquals(java.sql.Date.valueOf("2024-05-01"), rs.getObject(3));
            // With no TypeDetectionScheme given, info:seen is read as a Timestamp object.
            assertEquals(Timestamp.valueOf("2999-01-01 09:00:00"), rs.getObject(4));
        }
    }

    @Test
    void dateLiteralsInAWhere() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL)) {
            // Only c001's seen time, in 2999, is not before TOMORROW; the other two lie in the
            // past.
            assertEquals(List.of("c001"), rows(conn, "SELECT rowkey FROM customers WHERE [info:seen] >= TOMORROW"));
            assertEquals(List.of("c002", "c003"), rows(conn, "SELECT rowkey FROM customers WHERE [info:seen] < TOMORROW"));
            // the seen dates moved by whole years, c003's (2025-06-30) into the year before last
            String moved = "SELECT rowkey FROM customers WHERE DATEADD('year', ?, [info:seen])";
            PreparedStatement since = conn.prepareStatement(moved + " >= LAST_N_YEARS:2");
            PreparedStatement within = conn.prepareStatement(moved + " = LAST_N_YEARS:2");
            // The offset is the current year minus 2027. c003's 2025-06-30 therefore lands two
            // years before the current one, inside LAST_N_YEARS:2. c002's 2019 date lands eight
            // years back, outside the range, and c001's 2999 date stays far in the future.
            since.setInt(1, LocalDate.now().getYear() - 2027);
            within.setInt(1, LocalDate.now().getYear() - 2027);
            // With >=, c001 qualifies even though it lies far past the range, while = takes only
            // the date inside the range.
            assertEquals(List.of("c001", "c003"), rows(since.executeQuery()));
            assertEquals(List.of("c003"), rows(within.executeQuery()));
        }
    }

    @Test
    void pushedDownDateWrittenInTheDatetimeFormat() throws Exception {
        Path log = Files.createTempFile("hbase", ".log");
        // TypeDetectionScheme=None and DatetimeFormat decide how info:seen reads back and how the
        // bound Timestamp is written. Verbosity=3 puts the requests that are sent into the log
        // file checked below.
        try (Connection conn = DriverManager.getConnection(URL + ";TypeDetectionScheme=None;DatetimeFormat=yyyy-MM-dd'T'HH:mm:ss;Logfile="
                + log + ";Verbosity=3");
                PreparedStatement ps = conn.prepareStatement("SELECT rowkey, [info:seen] FROM customers WHERE [info:seen] >= ?")) {
            // The bound value equals c003's seen time exactly, so >= keeps c003.
            ps.setTimestamp(1, Timestamp.valueOf("2025-06-30 08:30:00"));
            assertEquals(List.of("c001 | 2999-01-01T09:00:00", "c003 | 2025-06-30T08:30:00"), rows(ps.executeQuery()));
            // The comparison is pushed to the server. The log holds the GREATER_OR_EQUAL operator
            // and the parameter in Base64, the encoding HBase REST uses for cell values. So the
            // value was sent in the DatetimeFormat pattern, not in the form Timestamp.toString
            // gives.
            String written = Base64.getEncoder().encodeToString("2025-06-30T08:30:00".getBytes(StandardCharsets.UTF_8));
            assertTrue(Files.readString(log).contains("GREATER_OR_EQUAL") && Files.readString(log).contains(written));
            // A TIMESTAMP literal compared with > leaves out c003, whose time is equal to it.
            assertEquals(List.of("c001"), rows(conn, "SELECT rowkey FROM customers WHERE [info:seen] > TIMESTAMP '2025-06-30 08:30:00'"));
        }
    }

    @Test
    void argumentAndParseErrors() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL)) {
            // Functions with a fixed count report the expected and the given count. FDWEEK's
            // message shows its range of one to two.
            assertEquals("The function CHAR takes 1 parameter(s); 2 given.", error(conn, "SELECT CHAR(1, 2)"));
            assertEquals("The function FDWEEK takes 1 to 2 parameter(s); 0 given.", error(conn, "SELECT FDWEEK()"));
            // ATAN, SMALLDATETIMEFROMPARTS and SYSUTCDATETIME report a wrong count in their own
            // words rather than with the message above.
            assertEquals("You must set one parameter.", error(conn, "SELECT ATAN('1', '2')"));
            assertEquals("You must set five parameters.", error(conn, "SELECT SMALLDATETIMEFROMPARTS(1)"));
            assertEquals("No parameters are accepted.", error(conn, "SELECT SYSUTCDATETIME(1)"));
            // Text that is not a number fails with the same message, quoting the value, in both a
            // one-argument and a two-argument function.
            assertEquals("The value 'x' is not a valid number.", error(conn, "SELECT ATAN('x')"));
            assertEquals("The value 'x' is not a valid number.", error(conn, "SELECT POWER('x', 1)"));
            assertEquals("Year is not a valid value.", error(conn, "SELECT SMALLDATETIMEFROMPARTS('y', 1, 1, 1, 1)"));
            // A date with 31 in both the day and month places is quoted back. An unknown DATEADD
            // part name gets its own message.
            assertEquals("The value is not a valid datetime. Provided [31/31/2024].", error(conn, "SELECT DATEADD('d', 1, '31/31/2024')"));
            assertEquals("Invalid date part string [century].", error(conn, "SELECT DATEADD('century', 1, '2024-01-01')"));
            // FROM_DAYS(5) would fall before 1582-10-15, the limit the message names.
            assertTrue(error(conn, "SELECT FROM_DAYS(5)").startsWith("The date should not be earlier than 1582-10-15"));
            assertEquals("Column or function 'NOPE' is not recognized", error(conn, "SELECT NOPE(1)"));
            // A malformed TIMESTAMP literal in a WHERE makes the query fail, and the message
            // includes the literal's text.
            assertTrue(error(conn, "SELECT rowkey FROM customers WHERE [info:seen] > TIMESTAMP '2025-13-45'").contains("2025-13-45"));
        }
    }

    @Test
    void timeValuesWithMeridianAndZone() throws Exception {
        // Twelve o'clock with AM maps to hour 0, while with PM it stays 12. A fraction of .5
        // prints as .500, and an offset after the marker is kept in the output.
        assertEquals("00:30:00", TimeValue.parse("12:30:00 AM").toString());
        assertEquals("12:30:00.500", TimeValue.parse("12:30:00.5 PM").toString());
        assertEquals("22:00:00+05:30", TimeValue.parse("10:00:00 PM +05:30").toString());
        // assertTimeoutPreemptively rethrows the parser's TimeFormatException, so assertThrows
        // sees it. If parsing ran past two seconds, the timeout failure would come instead, and
        // the test would fail rather than hang.
        assertThrows(TimeFormatException.class, () -> assertTimeoutPreemptively(java.time.Duration.ofSeconds(2), () -> TimeValue.parse("10:00:00 PM 5")));
        // hours and minutes alone take a marker or an offset too; a sign and days stay
        try (Connection conn = DriverManager.getConnection(URL)) {
            assertEquals(List.of("22:30:00 | 10:30:00"), rows(conn, "SELECT TIME '10:30 PM', TIME '10:30+02:00'"));
        }
        assertEquals("-10:30:00", TimeValue.parse("-10:30:00").toString());
        assertEquals("-1.10:30:00", TimeValue.parse("-1.10:30:00").toString());
        // a later pattern of the list that reads the value is the one used
        assertEquals("10:30:00", TimeValue.parseWithPatternList("1030", "HH:mm:ss;HHmm", true, java.util.Locale.US).toString());
        ZoneId zone = ZoneId.systemDefault();
        // A time-only value counts seconds from 2000-01-01 midnight in the system zone to 10:00 on
        // 1970-01-01 in that zone. The result is therefore negative, and it follows the zone's
        // rules for both days.
        assertEquals(ChronoUnit.SECONDS.between(LocalDate.of(2000, 1, 1).atStartOfDay(zone), LocalDate.of(1970, 1, 1).atTime(10, 0).atZone(zone)),
                TimeValue.parse("10:00:00").getSecondsSince2000());
    }
}

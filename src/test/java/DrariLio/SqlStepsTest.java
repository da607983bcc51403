/*
 * Checks how the engine rewrites and plans queries on the customers and orders tables, and which
 * requests it sends, using HBaseSelectTest's URL, rows, lines and calls helpers. Tests that look
 * at requests open the connection with a Logfile and a Verbosity, then read that file. The value
 * lines returns before the queries is passed to calls, and its list is compared with the requests
 * those queries should make. Other tests cover aliases in WHERE, CASE and IIF used as conditions,
 * EXPLAIN output, the sys_ tables, and server variables read and set as client info.
 */
package DrariLio;

import static DrariLio.HBaseSelectTest.URL;
import static DrariLio.HBaseSelectTest.calls;
import static DrariLio.HBaseSelectTest.lines;
import static DrariLio.HBaseSelectTest.rows;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

// The engine's rewrites, optimizer steps, EXPLAIN, system tables, fetch tasks and server variables, through JDBC
// against the HBase REST stand-in (stubs/) on 127.0.0.1, port -Dhbase.port (18080), with stubs/hbase-sample.tsv.
class SqlStepsTest {

    @Test
    void rewritesShapeTheRequestsSent() throws Exception {
        Path log = Files.createTempFile("hbase", ".log");
        try (Connection conn = DriverManager.getConnection(URL + ";Logfile=" + log + ";Verbosity=3")) {
            Statement st = conn.createStatement();
            // This query runs before from is taken, so whatever it logs is not among the requests
            // checked below.
            st.executeQuery("SELECT rowkey FROM customers WHERE rowkey = 'c002'").close();
            int from = lines(log);
            // NOT pushed down: rowkey = 'c001' is one GET
            assertEquals(List.of("c001"), rows(st.executeQuery("SELECT rowkey FROM customers WHERE NOT (rowkey <> 'c001')")));
            // The repeated c001 is asked for only once: a single multiget names c001 and c002.
            assertEquals(List.of("c001", "c002"), rows(st.executeQuery("SELECT rowkey FROM customers WHERE rowkey IN ('c001', 'c001', 'c002')")));
            // criteria no row meets: no rows and no request
            assertEquals(List.of(), rows(st.executeQuery("SELECT rowkey FROM customers WHERE [info:age] = 1 AND [info:age] = 2")));
            // These two bounds cannot both hold, so, as with = 1 AND = 2, nothing is returned and
            // no request is made.
            assertEquals(List.of(), rows(st.executeQuery("SELECT rowkey FROM customers WHERE [info:age] > 40 AND [info:age] <= 40")));
            // Exactly two requests follow from, one GET and one multiget, so the two contradicting
            // queries sent none.
            assertEquals(List.of("GET http://127.0.0.1/customers/c001 -> 200",
                    "GET http://127.0.0.1/customers/multiget?row=c001&row=c002 -> 200"), calls(log, from));
            // Bounds that meet at a single value, and an IN list with one of its values excluded,
            // both still keep the row whose age is 34.
            assertEquals(List.of("c001"), rows(st.executeQuery("SELECT rowkey FROM customers WHERE [info:age] >= 34 AND [info:age] <= 34")));
            assertEquals(List.of("c001"), rows(st.executeQuery("SELECT rowkey FROM customers WHERE [info:age] IN (29, 34) AND [info:age] <> 29")));
        }
    }

    @Test
    void formulaAliasesAndImpliedCase() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL)) {
            Statement st = conn.createStatement();
            // The alias next_age works in WHERE: only c002, aged 41, gives more than 40, and the
            // row shows 42. This rows helper joins the columns with a space.
            assertEquals(List.of("c002 42"), rows(st.executeQuery("SELECT rowkey, [info:age] + 1 AS next_age FROM customers WHERE next_age > 40")));
            // a CASE operand of AND is CASE(...) = 1; the last pair gets 1, 0 (IIF is CASE)
            assertEquals(List.of("c001"), rows(st.executeQuery(
                    "SELECT rowkey FROM customers WHERE IIF([info:city] = 'Lyon', [info:age] > 30, [info:age] > 99) AND rowkey > 'a'")));
            // NOT applies to the whole CASE(...) = 1 comparison. Only c001, in Lyon and over 30,
            // gives 1, so c002 and c003 remain.
            assertEquals(List.of("c002", "c003"), rows(st.executeQuery(
                    "SELECT rowkey FROM customers WHERE NOT CASE([info:city] = 'Lyon', [info:age] > 30) = 1")));
        }
    }

    @Test
    void explainPrintsThePlanAndOtherStatementsAreRefused() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL)) {
            Statement st = conn.createStatement();
            // The plan shows the text as given, then the statement after NOT is folded into rowkey
            // = 'c001' and the column is aliased ROWKEY, then the query sent for the one source
            // table.
            assertEquals(List.of("Plan", "  Text: EXPLAIN SELECT ROWKEY FROM customers WHERE NOT (rowkey <> 'c001')",
                    "  Statement: SELECT rowkey AS ROWKEY FROM customers WHERE rowkey = 'c001'", "  Source", "    Table: customers",
                    "    Query: SELECT rowkey FROM customers AS customers WHERE rowkey = 'c001'"),
                    rows(st.executeQuery("EXPLAIN SELECT ROWKEY FROM customers WHERE NOT (rowkey <> 'c001')")));
            // In JSON form, a rowkey required to equal two values makes the plan report that no
            // request is sent, and why.
            String json = rows(st.executeQuery("EXPLAIN (FORMAT=json) SELECT rowkey FROM customers WHERE rowkey = 'a' AND rowkey = 'b'")).get(0);
            assertTrue(json.contains("\"Request\":\"none: The criteria on 'rowkey' contradict each other.\""), json);
            // DELETE is refused with error code 393220 and a message that quotes the statement.
            SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("DELETE FROM customers"));
            assertEquals(393220, e.getErrorCode());
            assertEquals("The SQL statement 'DELETE FROM customers' is not supported.", e.getMessage());
        }
    }

    @Test
    void systemTables() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL)) {
            Statement st = conn.createStatement();
            // This query is closed at once. sys_lastresultinfo still returns its two rows, with
            // the column label city taken from the alias.
            st.executeQuery("SELECT rowkey, [info:city] AS city FROM customers WHERE rowkey IN ('c001', 'c002')").close();
            ResultSet last = st.executeQuery("SELECT * FROM sys_lastresultinfo");
            assertEquals("city", last.getMetaData().getColumnLabel(2));
            assertEquals(List.of("c001 Lyon", "c002 Oslo"), rows(last));
            // sys_querymetrics gives a single row reading 2 after these two-row queries.
            assertEquals(List.of("2"), rows(st.executeQuery("SELECT * FROM sys_querymetrics")));
            assertEquals(List.of("_synch {\"context\":\"_synch\",\"levels\":[\"Catalog\",\"Schema\",\"Table\",\"Column\"]}"),
                    rows(st.executeQuery("SELECT * FROM sys_connection_hierarchy WHERE Context = '_synch'")));
            assertEquals(4, rows(st.executeQuery("SELECT Context FROM sys_connection_hierarchy")).size());
        }
    }

    @Test
    void sourceQueriesRunAsFetchTasks() throws Exception {
        Path log = Files.createTempFile("hbase", ".log");
        try (Connection conn = DriverManager.getConnection(URL + ";Logfile=" + log + ";Verbosity=5")) {
            assertEquals(List.of("o1001", "o1002", "o1003"), rows(conn.createStatement().executeQuery("SELECT rowkey FROM orders")));
            assertTrue(Files.readAllLines(log).stream().anyMatch(l -> l.endsWith("[FETCH] Task 0 done.")));
        }
    }

    @Test
    void serverVariables() throws Exception {
        Path log = Files.createTempFile("hbase", ".log");
        try (Connection conn = DriverManager.getConnection(URL + ";Logfile=" + log + ";Verbosity=2")) {
            // autocommit starts at 1. Names match without regard to case, so setting AUTOCOMMIT
            // changes autocommit. DEFAULT brings back 1, and NULL reads back as an empty string.
            assertEquals("1", conn.getClientInfo("autocommit"));
            conn.setClientInfo("AUTOCOMMIT", "0");
            assertEquals("0", conn.getClientInfo("autocommit"));
            conn.setClientInfo("autocommit", "DEFAULT");
            assertEquals("1", conn.getClientInfo("autocommit"));
            conn.setClientInfo("wait_timeout", "NULL");
            assertEquals("", conn.getClientInfo("wait_timeout"));
            // At Verbosity=2 the log records the assignment of 0 to autocommit.
            assertTrue(Files.readAllLines(log).stream().anyMatch(l -> l.endsWith("Variable autocommit = '0'")));
            // A read-only variable throws SQLClientInfoException and keeps its value, 0.
            SQLClientInfoException e = assertThrows(SQLClientInfoException.class, () -> conn.setClientInfo("max_connections", "5"));
            assertEquals("The variable 'max_connections' is read-only.", e.getMessage());
            assertEquals("0", conn.getClientInfo("max_connections"));
        }
    }
}

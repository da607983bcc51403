/*
 * JDBC tests against the HBase REST server used by HBaseSelectTest, sharing its URL and its
 * helpers for log lines, logged calls and result rows. The first test uses the driver's request
 * log to show that COUNT(*) runs as a single key-only scan. The second puts an in-process HTTP
 * proxy between driver and server, which cancels a statement while the first scanner page is being
 * fetched.
 */
package DrariLio;

import static DrariLio.HBaseSelectTest.URL;
import static DrariLio.HBaseSelectTest.calls;
import static DrariLio.HBaseSelectTest.lines;
import static DrariLio.HBaseSelectTest.rows;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

// A table's row count (HBaseRowCounter) and a cancelled scan on the query path, through JDBC against the HBase REST
// stand-in (stubs/) on 127.0.0.1, port -Dhbase.port (18080), with stubs/hbase-sample.tsv.
class QueryCursorsTest {

    @Test
    void countStarIsAKeyOnlyScan() throws Exception {
        Path log = Files.createTempFile("hbase", ".log");
        // Verbosity=3 writes the requests to the log file, and Pagesize=2 sets how many rows each
        // scanner page returns.
        try (Connection conn = DriverManager.getConnection(URL + ";Logfile=" + log + ";Verbosity=3;Pagesize=2")) {
            Statement st = conn.createStatement();
            // The first query runs before the log position is taken, so its requests do not count
            // toward the checks below.
            st.executeQuery("SELECT rowkey FROM orders WHERE rowkey = 'o1001'").close();
            int from = lines(log);
            assertEquals(List.of("3"), rows(st.executeQuery("SELECT COUNT(*) FROM ORDERS")));
            // one scanner of keys only, read in pages of 2 rows
            List<String> sent = Files.readAllLines(log).subList(from, lines(log));
            assertEquals(1, sent.stream().filter(l -> l.contains(" Scanner ")).count());
            assertTrue(sent.stream().anyMatch(l -> l.contains(" Scanner ") && l.contains("FirstKeyOnlyFilter") && l.contains("KeyOnlyFilter")));
            // Exactly four requests are logged after the mark for the whole COUNT(*) query.
            assertEquals(4, calls(log, from).size());
        }
    }

    @Test
    void cancelStopsAScanWithinAPage() throws Exception {
        // a proxy to the stand-in that, once armed, cancels the statement as the first scanner page is asked for
        String target = "http://127.0.0.1:" + System.getProperty("hbase.port", "18080");
        // Port 0 lets the system choose a free port, which is then read back for the URL.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String self = "http://127.0.0.1:" + proxy.getAddress().getPort();
        List<String> pages = new CopyOnWriteArrayList<>();
        // A one-element array lets the handler lambda see the statement assigned later in the
        // test.
        Statement[] st = new Statement[1];
        proxy.createContext("/", x -> {
            // The proxy forwards the method, only the first value of each header, and the body of
            // POST requests.
            HttpURLConnection c = (HttpURLConnection) new URL(target + x.getRequestURI()).openConnection();
            c.setRequestMethod(x.getRequestMethod());
            x.getRequestHeaders().forEach((k, v) -> c.setRequestProperty(k, v.get(0)));
            if (x.getRequestMethod().equals("POST")) {
                c.setDoOutput(true);
                x.getRequestBody().transferTo(c.getOutputStream());
            }
            String path = x.getRequestURI().toString();
            // pages.add always returns true, so the cancel fires only for the first scanner
            // request recorded since the last clear, and only once a statement is armed.
            if (st[0] != null && path.contains("/scanner/") && pages.add(path) && pages.size() == 1) {
                try { st[0].cancel(); } catch (SQLException e) { throw new IllegalStateException(e); }
            }
            // Non-200 responses are relayed with an empty body.
            byte[] body = c.getResponseCode() == 200 ? c.getInputStream().readAllBytes() : new byte[0];
            if (c.getHeaderField("Location") != null) {
                // Scanner locations point at the server, so they are rewritten to the proxy to
                // keep the following page requests passing through it.
                x.getResponseHeaders().add("Location", c.getHeaderField("Location").replace(target, self));
            }
            // For HttpServer, -1 announces that no body follows.
            x.sendResponseHeaders(c.getResponseCode(), body.length == 0 ? -1 : body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        proxy.start();
        String url = "jdbc:apachehbase:Server=127.0.0.1;Port=" + proxy.getAddress().getPort() + ";Pagesize=1";
        try (Connection conn = DriverManager.getConnection(url)) {
            Statement s = conn.createStatement();
            String sql = "SELECT rowkey FROM customers WHERE [info:age] > 0";
            // Nothing is armed yet, so this run completes. It also reads the column types.
            assertEquals(List.of("c001", "c002", "c003"), rows(s.executeQuery(sql))); // the column types are read first
            // During this run the first scanner request cancels the other, idle statement, and s
            // must still return every row.
            st[0] = conn.createStatement(); // cancelling an idle statement leaves the query of another one running
            assertEquals(List.of("c001", "c002", "c003"), rows(s.executeQuery(sql)));
            st[0] = s;
            // Clearing pages makes the next scanner request the first again, so cancelling s
            // happens during its first page.
            pages.clear();
            SQLException e = assertThrows(SQLException.class, () -> s.executeQuery(sql));
            assertEquals("Query cancelled", e.getMessage());
            // The query must stop after exactly one scanner page, without asking for the rest.
            assertEquals(1, pages.size(), pages.toString());
        } finally {
            // The proxy is stopped even if an assertion fails, so its port is released.
            proxy.stop(0);
        }
    }
}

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
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

// A table's row count (HBaseRowCounter) on the query path, through JDBC against the HBase REST stand-in (stubs/)
// on 127.0.0.1, port -Dhbase.port (18080), with stubs/hbase-sample.tsv.
class QueryCursorsTest {

    @Test
    void countStarIsAKeyOnlyScan() throws Exception {
        Path log = Files.createTempFile("hbase", ".log");
        try (Connection conn = DriverManager.getConnection(URL + ";Logfile=" + log + ";Verbosity=3;Pagesize=2")) {
            Statement st = conn.createStatement();
            st.executeQuery("SELECT rowkey FROM orders WHERE rowkey = 'o1001'").close();
            int from = lines(log);
            assertEquals(List.of("3"), rows(st.executeQuery("SELECT COUNT(*) FROM ORDERS")));
            // one scanner of keys only, read in pages of 2 rows
            List<String> sent = Files.readAllLines(log).subList(from, lines(log));
            assertEquals(1, sent.stream().filter(l -> l.contains(" Scanner ")).count());
            assertTrue(sent.stream().anyMatch(l -> l.contains(" Scanner ") && l.contains("FirstKeyOnlyFilter") && l.contains("KeyOnlyFilter")));
            assertEquals(4, calls(log, from).size());
        }
    }
}

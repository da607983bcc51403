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

// A table's row count (HBaseRowCounter) and a JSON value read into rows (JsonRowCursor) on the query path, through
// JDBC against the HBase REST stand-in (stubs/) on 127.0.0.1, port -Dhbase.port (18080), with stubs/hbase-sample.tsv.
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

    @Test
    void jsonValueReadIntoRows() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL)) {
            Statement st = conn.createStatement();
            assertEquals(List.of("_jdbc Catalog", "_jdbc Schema", "_jdbc Table", "_jdbc Column"), rows(st.executeQuery(
                    "SELECT h.Context, j.levels FROM sys_connection_hierarchy h CROSS APPLY CA_JSONTABLE(h.Definition, '', 'levels') AS j"
                            + " WHERE h.Context = '_jdbc'")));
            // a repeated field gives a row per element; a field a row lacks is NULL
            assertEquals(List.of("c001 A1 red 2", "c001 A1 big 2", "c001 B7 null 1"), rows(st.executeQuery(
                    "SELECT c.rowkey, j.sku, j.tags, j.qty FROM customers c CROSS APPLY CA_JSONTABLE("
                            + "'{\"lines\":[{\"sku\":\"A1\",\"qty\":2,\"tags\":[\"red\",\"big\"]},{\"sku\":\"B7\",\"qty\":1}]}',"
                            + " 'lines', 'sku', 'tags', 'qty') j WHERE c.rowkey = 'c001'")));
            // values without a name are rows with no field; a value with nothing at the path (or no JSON) a row of NULLs
            assertEquals(List.of("null", "null"), rows(st.executeQuery(
                    "SELECT j.x FROM customers c CROSS APPLY CA_JSONTABLE('[1, 2]', '', 'x') j WHERE c.rowkey = 'c001'")));
            assertEquals(List.of("c001 null"), rows(st.executeQuery(
                    "SELECT c.rowkey, j.x FROM customers c CROSS APPLY CA_JSONTABLE(c.[info:name], 'x', 'x') j WHERE c.rowkey = 'c001'")));
        }
    }
}

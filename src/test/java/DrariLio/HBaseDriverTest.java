/*
 * Tests the JDBC driver end to end through DriverManager: the connection and its metadata, the
 * BASIC login check, the property listing, table and column discovery, the settings that shape
 * scanned columns, and Kerberos Negotiate. Each test opens its own connections in
 * try-with-resources from URL and shares no state with the others. The column helper flattens a
 * result set into one string per row, so that an assertion compares a whole listing, order
 * included, in one step. The Negotiate test reads the driver's log file afterwards to count KDC
 * logins.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

// Runs against the HBase REST stand-in (stubs/) on 127.0.0.1, port -Dhbase.port (18080), with stubs/hbase-sample.tsv.
class HBaseDriverTest {

    /**
     * The port is read once, when the class loads, from the hbase.port system property, with 18080
     * as the fallback. Setting the property later in a run does not change URL.
     */
    static final String URL = "jdbc:apachehbase:Server=127.0.0.1;Port=" + System.getProperty("hbase.port", "18080");

    /**
     * Reads rs to its end, joining each row's values for the given labels with single spaces, so
     * labels COLUMN_NAME and TYPE_NAME give entries like "rowkey VARCHAR". A SQL NULL is appended
     * as the text "null". The cursor is left past the last row and rs is not closed.
     */
    static List<String> column(ResultSet rs, String... labels) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next()) {
            StringBuilder sb = new StringBuilder();
            // The separator depends on sb.length(), so if the first label's value is an empty
            // string, no space goes before the second value.
            for (String label : labels)
                sb.append(sb.length() > 0 ? " " : "").append(rs.getString(label));
            values.add(sb.toString());
        }
        return values;
    }

    @Test
    void connectsThroughDriverManager() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL)) {
            // The later casts to DriverConnection in this class rely on the driver handing back
            // its own connection type.
            assertTrue(conn instanceof DriverConnection);
            DatabaseMetaData meta = conn.getMetaData();
            assertEquals("Apache HBase", meta.getDatabaseProductName());
            assertEquals("26.0.9770.0", meta.getDriverVersion());
            // The keyword list is compared as one exact string, so its order matters as well as
            // its members.
            assertEquals("like,select,insert,update,upsert,delete,bulkinsert,bulkupdate,bulkdelete", meta.getSQLKeywords());
            // unset properties take the property table's defaults
            assertEquals("10000", ((DriverConnection) conn).getProperty("PageSize"));
        }
    }

    @Test
    void basicWithoutPasswordIsRefused() {
        // With a user but an empty password, getConnection itself fails, before any query is sent.
        SQLException e = assertThrows(SQLException.class,
                () -> DriverManager.getConnection(URL + ";AuthScheme=BASIC", "bob", ""));
        assertEquals("User and Password are required when AuthScheme is set to BASIC", e.getMessage());
    }

    @Test
    void propertyInfoGivesDefaultsChoicesAndMasksPasswords() throws Exception {
        Properties info = new Properties();
        info.setProperty("Password", "secret");
        // Other's value is quoted so that its ';' and '=' stay inside one value. The expected
        // "Other=a=1;b=2" shows the quotes removed. Password arrives through the Properties object
        // instead of the URL.
        DriverPropertyInfo[] props = DriverManager.getDriver(URL).getPropertyInfo(URL + ";Other=\"a=1;b=2\"", info);
        List<String> seen = new ArrayList<>();
        // Only six names are kept, in the order the driver returns them, so the expected list also
        // fixes that order. Choices are joined with '|' and required properties are marked.
        for (DriverPropertyInfo p : props)
            if (List.of("AuthScheme", "Server", "Port", "Password", "Other", "RowScanDepth").contains(p.name))
                seen.add(p.name + "=" + p.value + (p.required ? " required" : "") + (p.choices == null ? "" : " " + String.join("|", p.choices)));
        // Password comes back masked as five asterisks rather than its value. RowScanDepth is not
        // set anywhere and reports its default of 100.
        assertEquals(List.of("AuthScheme=None None|Basic|Negotiate", "Server=127.0.0.1 required", "Port=" + System.getProperty("hbase.port", "18080") + " required",
                "Password=*****", "Other=a=1;b=2", "RowScanDepth=100"), seen);
    }

    @Test
    void tablesAndColumnsFromTheServer() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL)) {
            DatabaseMetaData meta = conn.getMetaData();
            // "%" with null types lists all three tables, each under schema ApacheHBase, in name
            // order.
            assertEquals(List.of("ApacheHBase archive TABLE", "ApacheHBase customers TABLE", "ApacheHBase orders TABLE"),
                    column(meta.getTables(null, null, "%", null), "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE"));
            // The uppercase pattern "ORD%" still finds the lowercase table orders.
            assertEquals(List.of("orders"), column(meta.getTables(null, null, "ORD%", new String[] {"TABLE"}), "TABLE_NAME"));
            // the table's name is matched ignoring case; types come from a scan of its rows
            assertEquals(List.of("rowkey VARCHAR 1 0", "info:active BOOLEAN 2 1", "info:age INTEGER 3 1", "info:city VARCHAR 4 1",
                    "info:joined DATE 5 1", "info:name VARCHAR 6 1", "info:seen TIMESTAMP 7 1", "stats:balance DECIMAL 8 1"),
                    column(meta.getColumns(null, null, "CUSTOMERS", null), "COLUMN_NAME", "TYPE_NAME", "ORDINAL_POSITION", "NULLABLE"));
            // "d:%" keeps only family d's columns, so rowkey is left out. The columns come back
            // sorted by name.
            assertEquals(List.of("d:customer VARCHAR", "d:items INTEGER", "d:placed TIMESTAMP", "d:thumb VARCHAR", "d:total DECIMAL"),
                    column(meta.getColumns(null, null, "orders", "d:%"), "COLUMN_NAME", "TYPE_NAME"));
        }
    }

    @Test
    void scanSettingsShapeTheColumns() throws Exception {
        // With TypeDetectionScheme=None, each cell column is VARCHAR. ExposeColumnTimestamp adds a
        // BIGINT column named after the cell column with "_timestamp" appended, right after it.
        // Only the first five columns are checked.
        try (Connection conn = DriverManager.getConnection(URL + ";TypeDetectionScheme=None;ExposeColumnTimestamp=true")) {
            assertEquals(List.of("rowkey VARCHAR", "d:customer VARCHAR", "d:customer_timestamp BIGINT", "d:items VARCHAR", "d:items_timestamp BIGINT"),
                    column(conn.getMetaData().getColumns(null, null, "orders", null), "COLUMN_NAME", "TYPE_NAME").subList(0, 5));
            // cells that are not UTF-8 are read as base64
            List<String> encodings = new ArrayList<>();
            // The connection's own column list carries per-column attributes such as
            // other:Encoding, which JDBC metadata does not show.
            for (RequestParam c : ((DriverConnection) conn).getColumns("orders"))
                encodings.add(c.get("ColumnName") + "=" + c.get("other:Encoding"));
            assertTrue(encodings.contains("d:thumb=BASE64"), encodings.toString());
            assertTrue(encodings.contains("d:total=UTF8"), encodings.toString());
            // ParseResponse=false gives the server's CellSet as it came, in base64
            RequestParam input = new RequestParam();
            input.set("TableName", "orders");
            input.set("row_key", "o1002");
            input.set("ParseResponse", "false");
            // The raw CellSet is fetched with a single-row read of o1002, whose only result row
            // holds the base64 body under responsedata.
            String raw = ((DriverConnection) conn).execute(new HBaseCellSetReader(), input).get(0).get("responsedata");
            // Decoding the base64 and parsing it as a protobuf CellSet gives back the requested
            // row key, which shows the body is unaltered.
            assertEquals("o1002", rssbus.apachehbaseops.HBaseProtoBuf.CellSet.parseFrom(StringUtils.decodeBase64(raw)).getRows(0).getKey().toStringUtf8());
        }
        // RowScanDepth counts whole rows, though a page of Pagesize cells holds pieces of them
        try (Connection conn = DriverManager.getConnection(URL + ";RowScanDepth=2;Pagesize=2")) {
            // 8 is rowkey plus the seven cell columns listed for customers above. Even with depth
            // 2 and two-cell pages, no column is lost.
            assertEquals(8, column(conn.getMetaData().getColumns(null, null, "customers", null), "COLUMN_NAME").size());
        }
    }

    // The stand-in on -Dhbase.kerberos.port (18090) takes only requests with a Kerberos token for HTTP/localhost
    // (.ci/run starts it with the KDC's keytab); the user logs in to the KDC with the password.
    @Test
    void negotiateSendsAKerberosToken() throws Exception {
        // Each Kerberos setting can be overridden through an environment variable. Server is given
        // as a plain host here; the loop below gives it as a URL.
        String url = "jdbc:apachehbase:Server=localhost;Port=" + System.getProperty("hbase.kerberos.port", "18090")
                + ";AuthScheme=NEGOTIATE;KerberosSPN=HTTP/_HOST;KerberosRealm=" + env("KRB5_TEST_REALM", "DRARILIO.TEST")
                + ";KerberosKDC=127.0.0.1:" + env("KRB5_TEST_PORT", "28088");
        String user = env("SSH_TEST_USER", "sshtest");
        // The log file is read after the connection closes to count logins.
        Path log = Files.createTempFile("negotiate", ".log");
        // Pagesize=1 makes each row its own scan page and so its own request. Three rows therefore
        // mean several authenticated requests.
        try (Connection conn = DriverManager.getConnection(url + ";Pagesize=1;Verbosity=3;Logfile=" + log, user, env("SSH_TEST_PASSWORD", "sshtest-pw1"))) {
            assertEquals(List.of("o1001", "o1002", "o1003"), column(conn.createStatement().executeQuery("SELECT rowkey FROM orders"), "rowkey"));
        }
        // one login to the KDC for the connection's requests (one per scan page)
        assertEquals(1, Files.readString(log).split("Kerberos login of").length - 1);
        // with a Server given as a URL, _HOST and the default SPN take its host name
        for (String spn : new String[] {";KerberosSPN=HTTP/_HOST", ""})
            try (Connection conn = DriverManager.getConnection(url.replace("Server=localhost", "Server=http://localhost").replace(";KerberosSPN=HTTP/_HOST", spn),
                    user, env("SSH_TEST_PASSWORD", "sshtest-pw1"))) {
                // The same single-row query must succeed both with an explicit _HOST SPN and with
                // no SPN, once Server is a URL.
                assertEquals(List.of("o1001"), column(conn.createStatement().executeQuery("SELECT rowkey FROM orders WHERE rowkey = 'o1001'"), "rowkey"), spn);
            }
        // With the wrong password the connection still opens. The GSSAPI failure only surfaces on
        // the first query, when a request is made.
        try (Connection conn = DriverManager.getConnection(url, user, "wrong-pw")) {
            SQLException e = assertThrows(SQLException.class, () -> conn.createStatement().executeQuery("SELECT rowkey FROM orders"));
            assertTrue(e.getMessage().contains("GSSAPI authentication failed"), e.getMessage());
        }
    }

    /**
     * Returns the environment variable if set, otherwise the given default.
     */
    static String env(String name, String value) {
        return System.getenv().getOrDefault(name, value);
    }
}

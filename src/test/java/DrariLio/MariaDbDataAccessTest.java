/*
 * Integration tests against a running MariaDB server whose host, port, database and credentials
 * come from the named environment entries or their defaults. settings builds the connection map.
 * run sends raw SQL over the access object's own connection, and rows flattens a result set to
 * comma-joined strings for comparison. The tests cover catalog, table, column and foreign-key
 * metadata, temp-table creation and merging by key, value conversion, building and parsing
 * connection URLs, and the dialect's type rewriting.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** Against the MariaDB that .ci/run starts (same settings and defaults). */
class MariaDbDataAccessTest {
    static final String HOST = SshClientTest.env("MARIADB_TEST_HOST", "127.0.0.1");
    static final String PORT = SshClientTest.env("MARIADB_TEST_PORT", "13306");
    static final String DB = SshClientTest.env("MARIADB_TEST_DB", "drarilio_test");
    static final String USER = SshClientTest.env("MARIADB_TEST_USER", "drarilio");
    static final String PASSWORD = SshClientTest.env("MARIADB_TEST_PASSWORD", "drarilio-pw1");

    static DataAccessConnection settings() {
        return new DataAccessConnection(Map.of("Server", HOST, "Port", PORT, "Database", DB, "User", USER, "Password", PASSWORD));
    }

    /**
     * One Statement runs every string in order. The first failing statement throws, and the
     * remaining ones are not executed.
     */
    static void run(JdbcDataAccess access, String... sql) throws Exception {
        try (Statement st = access.getConnection().createStatement()) {
            for (String s : sql) {
                st.execute(s);
            }
        }
    }

    /**
     * Column values are joined with commas in column order. A SQL NULL appends as the text "null",
     * so a row (1, 'a') becomes "1,a".
     */
    static List<String> rows(Connection c, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    sb.append(i == 1 ? "" : ",").append(rs.getString(i));
                }
                rows.add(sb.toString());
            }
        }
        return rows;
    }

    @Test
    void listsMetadataCreatesAndMergesTables() throws Exception {
        MariaDbDataAccess access = new MariaDbDataAccess(settings());
        // The child table is dropped together with the others, and IF EXISTS lets the test rerun
        // on a database left by an earlier run.
        run(access, "DROP TABLE IF EXISTS a1_child, a1_copy, a1_parent",
                "CREATE TABLE a1_parent (id INT PRIMARY KEY, name VARCHAR(20))",
                "CREATE TABLE a1_child (id INT PRIMARY KEY, parent_id INT, FOREIGN KEY (parent_id) REFERENCES a1_parent (id))",
                "INSERT INTO a1_parent VALUES (1, 'a'), (2, 'b')");

        List<String> catalogs = new ArrayList<>();
        for (CatalogInfo c : access.getCatalogs()) {
            catalogs.add(c.name);
        }
        assertTrue(catalogs.contains(DB), catalogs.toString());
        access.getSchemas(DB);
        List<String> tables = new ArrayList<>();
        // The pattern "a1%" limited to TABLE matches only the two tables created here, returned in
        // name order; a1_copy was dropped above.
        for (TableInfo t : access.getTablesWithTypes(DB, null, "a1%", new String[] { "TABLE" })) {
            tables.add(t.name);
        }
        assertEquals(List.of("a1_child", "a1_parent"), tables);
        ColumnMeta[] columns = access.getColumns(DB, null, "a1_parent", null);
        assertEquals("id", columns[0].getName());
        // Key information is a string tag, so the test compares against "true" and "false" rather
        // than booleans.
        assertEquals("true", columns[0].getTag("IsKey"));
        assertEquals("false", columns[1].getTag("IsKey"));
        assertEquals(Types.VARCHAR, columns[1].getType());
        ForeignKeyInfo fk = access.getForeignKeys(DB, null, "a1_child", 1)[0];
        assertEquals("parent_id->a1_parent.id", fk.column + "->" + fk.referencedTable + "." + fk.referencedColumn);

        // The target name is passed inside backticks, and getTable returns it without them.
        ColumnRef copy = access.createTempTable(ColumnRef.create(DB, null, "a1_parent"), ColumnRef.create(DB, null, "`a1_copy`"), true, null);
        assertEquals("a1_copy", copy.getTable());
        run(access, "INSERT INTO a1_copy VALUES (1, 'old')");
        // Merging on id overwrites the copy's row 1 'old' with 'a' and inserts row 2. The copy
        // therefore ends with exactly the parent's rows.
        access.mergeTable(copy, ColumnRef.create(DB, null, "a1_parent"), new ColumnFilter("id"));
        assertEquals(List.of("1,a", "2,b"), rows(access.getConnection(), "SELECT * FROM a1_copy ORDER BY id"));
        access.close();
    }

    @Test
    void convertsValuesAndBuildsUrls() throws Exception {
        MariaDbDataAccess access = new MariaDbDataAccess(settings());
        UUID id = UUID.randomUUID();
        // A UUID converted for a VARCHAR target becomes its standard string form.
        assertEquals(id.toString(), access.convertValue(id, 66647, Types.VARCHAR));
        assertEquals(42, access.convertValue("42", Types.INTEGER, Types.INTEGER));
        // A mutable copy is needed because the port key is removed below. These keys are
        // lowercase, unlike those used by settings.
        HashMap<String, String> noDatabase = new HashMap<>(Map.of("server", HOST, "port", PORT, "user", USER, "password", PASSWORD));
        // With no database entry, nothing follows the slash before the query string.
        assertEquals("jdbc:mysql://" + HOST + ":" + PORT + "/?user=" + USER + "&password=" + PASSWORD, access.buildConnectionUrl(noDatabase));
        noDatabase.remove("port");
        // Building a URL without a port fails with JsonException.
        assertThrows(JsonException.class, () -> access.buildConnectionUrl(noDatabase));
        // Parsing goes the other way: host, port and path of the URL become Server, Port and
        // Database entries.
        assertEquals(Map.of("Server", "h", "Port", "3306", "Database", "db"), access.parseConnectionInfo("jdbc:mariadb://h:3306/db"));
    }

    @Test
    void dialectMapsTypesAndNames() throws Exception {
        TableNameMapper dialect = new MariaDbDataAccess(settings()).getDialect();
        // Each case lists the type name, size and scale given to the dialect, then the rendered
        // result. A VARCHAR of 5000 becomes LONGTEXT, while a VARCHAR of 100 keeps its size.
        String[][] cases = { { "VARCHAR", "100", "", "VARCHAR(100)" }, { "VARCHAR", "5000", "", "LONGTEXT" },
                { "DECIMAL", "10", "2", "DECIMAL(10,2)" }, { "TIMESTAMP", "", "", "DATETIME" },
                { "INTEGER", "", "", "INT" }, { "UUID", "", "", "VARCHAR(36)" } };
        for (String[] c : cases) {
            ColumnTypeRef type = dialect.rewriteTypeRef(new ColumnTypeRef(c[0], c[1], c[2]));
            assertEquals(c[3], ColumnTypes.render(type.typeName, type.size, type.scale));
        }
        ColumnRef column = ColumnRef.forTable("cat", "sch", "t").withColumnName("c").build();
        // Rewriting the condition keeps it a NullCondition but clears its catalog, while schema,
        // table and column name stay the same.
        ColumnCondition stripped = (ColumnCondition) new TableNameMapper(null, false, true).rewrite(new NullCondition(column));
        assertTrue(stripped instanceof NullCondition);
        // String concatenation turns the null catalog into "null", so the expected text pins that
        // the catalog is gone.
        assertEquals("null.sch.t.c", stripped.getColumn().getCatalog() + ".sch.t." + stripped.getColumn().getColumnName());
    }
}

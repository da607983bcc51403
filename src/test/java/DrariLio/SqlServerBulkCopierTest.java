/*
 * Copies rows with SqlServerBulkCopier over an in-memory H2 database reached through
 * SqlServerDataAccess, with tables created and read using MariaDbDataAccessTest's helpers. One
 * copier is configured once and reused. Each pass sets a destination and its column mappings, then
 * copies a fresh query over SRC into it. A destination table that does not exist must make
 * writeToServer fail with SQLException.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** Through the SQL Server bulk copy stand-in (stubs/java/com/microsoft/sqlserver/jdbc) on an H2 database. */
class SqlServerBulkCopierTest {

    @Test
    void copiesRowsIntoTheDestination() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so the
        // tables last for the whole test.
        SqlServerDataAccess access = new SqlServerDataAccess(new DataAccessConnection(Map.of("Url", "jdbc:h2:mem:bulkcopy;DB_CLOSE_DELAY=-1")));
        MariaDbDataAccessTest.run(access, "CREATE TABLE SRC (ID INT, NAME VARCHAR(20), EXTRA INT)",
                "CREATE TABLE DEST (ID INT, NAME VARCHAR(20))", "CREATE TABLE BYPOS (N INT, S VARCHAR(20), X INT)",
                "INSERT INTO SRC VALUES (1, 'a', 9), (2, 'b', 9), (3, 'c', 9)");
        SqlServerBulkCopier copier = new SqlServerBulkCopier();
        copier.configure(access, 30, 2);
        // with the destination's columns as mappings, then without mappings (every column by position)
        for (String table : new String[] { "DEST", "BYPOS" }) {
            copier.setDestination(ColumnRef.create(null, "PUBLIC", table));
            // DEST gets its own two columns as mappings, so SRC's EXTRA column is dropped. BYPOS
            // gets null, so all three columns go across by position into columns with other names.
            copier.setColumnMappings(table.equals("DEST") ? access.getColumns(null, "PUBLIC", "DEST", null) : null);
            try (Statement st = access.getConnection().createStatement(); ResultSet rows = st.executeQuery("SELECT * FROM SRC")) {
                copier.writeToServer(rows);
            }
        }
        // Rows come back as comma-joined strings and are ordered by key, so the check does not
        // depend on the order of copying.
        assertEquals(List.of("1,a", "2,b", "3,c"), MariaDbDataAccessTest.rows(access.getConnection(), "SELECT * FROM DEST ORDER BY ID"));
        assertEquals(List.of("1,a,9", "2,b,9", "3,c,9"), MariaDbDataAccessTest.rows(access.getConnection(), "SELECT * FROM BYPOS ORDER BY N"));
        copier.setDestination(ColumnRef.create(null, "PUBLIC", "MISSING"));
        try (Statement st = access.getConnection().createStatement(); ResultSet rows = st.executeQuery("SELECT * FROM SRC")) {
            assertThrows(java.sql.SQLException.class, () -> copier.writeToServer(rows));
        }
        access.close();
    }
}

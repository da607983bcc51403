/*
 * Checks, on a MariaDB database, that SyncStatusManager upgrades a sync status table written in an
 * older format and restores its rows from a backup. For each of StatusTableHandlerV1 and
 * StatusTableHandlerV2, a table in that format gets two rows and updateStatus is called. The test
 * then expects the status table in V4 form, the backup in the old form, and the old times read
 * back. The private statusTable and backupTable fields are read by reflection so the test works on
 * the same tables as the manager.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The sync status tables on the MariaDB that .ci/run starts. */
class SyncStatusManagerTest {

    /**
     * Reads a private ColumnRef field by name; a wrong name throws NoSuchFieldException.
     */
    static ColumnRef table(SyncStatusManager manager, String field) throws Exception {
        Field f = SyncStatusManager.class.getDeclaredField(field);
        f.setAccessible(true);
        return (ColumnRef) f.get(manager);
    }

    /**
     * Every status built here belongs to database shop. time must be in Timestamp.valueOf form,
     * yyyy-mm-dd hh:mm:ss.
     */
    static SyncStatus status(String table, String time) {
        SyncStatus s = new SyncStatus();
        s.tableName = table;
        s.databaseName = "shop";
        s.lastSyncTime = Timestamp.valueOf(time);
        return s;
    }

    @Test
    void upgradesAndRestoresTheStatusTable() throws Exception {
        // Both older formats go through the same steps, each starting from a freshly created
        // table.
        for (StatusTableHandler version : new StatusTableHandler[] { new StatusTableHandlerV1(), new StatusTableHandlerV2() }) {
            upgradesAndRestores(version);
        }
    }

    private void upgradesAndRestores(StatusTableHandler version) throws Exception {
        DataAccessConnection settings = MariaDbDataAccessTest.settings();
        MariaDbDataAccess access = new MariaDbDataAccess(settings);
        List<String> log = new ArrayList<>();
        SyncStatusManager manager = new SyncStatusManager(settings, access, log::add);
        ColumnRef statusTable = table(manager, "statusTable"), backupTable = table(manager, "backupTable");
        // Dropping the backup first means any backup read later was written during this pass, from
        // this format.
        MariaDbDataAccessTest.run(access, "DROP TABLE IF EXISTS " + access.formatTableName(backupTable));
        StatusTableHandler old = version.open(settings, access, statusTable, log::add);
        old.createTable();
        old.insertRow(status("orders", "2020-01-01 10:00:00"));
        old.insertRow(status("customers", "2020-02-02 10:00:00"));
        // An old-format table makes needsUpgrade true. The first updateStatus upgrades it and
        // returns 1.
        assertTrue(manager.needsUpgrade());

        assertEquals(1, manager.updateStatus(null, "shop", "orders"));
        assertFalse(manager.needsUpgrade());
        // After the upgrade, the status table has the V4 columns and the backup keeps the old
        // version's columns.
        assertTrue(new StatusTableHandlerV4().matches(access.getColumns(MariaDbDataAccessTest.DB, null, statusTable.getTable(), null)));
        assertTrue(version.matches(access.getColumns(MariaDbDataAccessTest.DB, null, backupTable.getTable(), null)));
        StatusTableHandler latest = new StatusTableHandlerV4().open(settings, access, statusTable, log::add);
        assertEquals(Timestamp.valueOf("2020-01-01 10:00:00"), latest.readStatus(null, "shop", "orders").lastSyncTime);

        // A row the status table has is updated from the backup, not added again.
        String name = access.formatTableName(statusTable);
        // The orders row is changed after the upgrade. The next updateStatus sets it back to the
        // backup's time and leaves one orders row, not two.
        MariaDbDataAccessTest.run(access, "UPDATE " + name + " SET LastSyncTime = '2021-05-05 10:00:00' WHERE TableName = 'orders'");
        assertEquals(1, manager.updateStatus(null, "shop", "orders"));
        assertEquals(Timestamp.valueOf("2020-01-01 10:00:00"), latest.readStatus(null, "shop", "orders").lastSyncTime);
        assertEquals(List.of("1"), MariaDbDataAccessTest.rows(access.getConnection(), "SELECT COUNT(*) FROM " + name + " WHERE TableName = 'orders'"));
        assertEquals(1, manager.updateStatus(null, "shop", "customers"));
        assertEquals(Timestamp.valueOf("2020-02-02 10:00:00"), latest.readStatus(null, "shop", "customers").lastSyncTime);
        // Status is also keyed by database, so there is nothing for orders in database other.
        assertNull(latest.readStatus(null, "other", "orders"));

        // No status table: it is created from the backup.
        MariaDbDataAccessTest.run(access, "DROP TABLE " + name);
        assertEquals(1, manager.updateStatus(null, "shop", "orders"));
        assertEquals(Timestamp.valueOf("2020-01-01 10:00:00"), latest.readStatus(null, "shop", "orders").lastSyncTime);
        access.close();
    }
}

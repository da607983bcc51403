/*
 * Tests tables defined by schema scripts, read through JDBC. The `schemas` folder provides a
 * sample table and a script that does not parse. A temporary folder holds scripts that call the
 * registered operations: index listing, pseudo-table select/insert/update/delete, running another
 * script, installing a license and clearing the metadata cache. The results, row counts and error
 * messages of these operations are checked as SQL rows or `SQLException`s. The last test depends
 * on order: the engine keeps a table's columns between queries until the cache is cleared.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

// Tables defined by schema scripts in the Location folder, through JDBC against the HBase REST stand-in (stubs/) on
// 127.0.0.1, port -Dhbase.port (18080): listed by getTables, selected through the SQL engine, and the operations
// ClassRegistry registers called from scripts.
class ScriptTablesTest {

    static final String URL = HBaseSelectTest.URL;

    static List<String> query(Connection c, String sql) throws SQLException {
        // Rows come back as strings of column values joined by spaces, as in `"MUG-7 6.95"`.
        return HBaseSelectTest.rows(c.createStatement().executeQuery(sql));
    }

    static void script(Path folder, String name, String body) throws Exception {
        // Writes or replaces the file, wrapping the body in `rsb:script`. Replacing a file is how
        // `cols.rsd` is changed later on.
        Files.writeString(folder.resolve(name), "<rsb:script>" + body + "</rsb:script>");
    }

    @Test
    void sampleScriptTableListedAndSelected() throws Exception {
        try (Connection c = DriverManager.getConnection(URL + ";Location=schemas")) {
            // The `prod%` pattern must match exactly one table, the products script, so a second
            // `next()` returns false.
            ResultSet tables = c.getMetaData().getTables(null, null, "prod%", null);
            assertTrue(tables.next());
            assertEquals("products", tables.getString("TABLE_NAME"));
            assertEquals("Sample products, with values shaped by formatters", tables.getString("REMARKS"));
            assertFalse(tables.next());
            assertEquals(List.of(
                    "LMP-100 LMP100 yes Desk lamp lamps 1249.5 $1,249.50 2.4 2 6291041500213 1199",
                    "chr-220 chr220 no Office chair chairs 189.99 $189.99 11.8 11 4006381333931 179.5",
                    "MUG-7 MUG7 yes Coffee mug mugs 7.5 $7.50 0.4 0 5012345678900 6.95"), query(c, "SELECT * FROM products"));
            // The table name matches without regard to case (`Products`). Only the 7.5 and 189.99
            // rows are under 1000, and they come in price order.
            assertEquals(List.of("MUG-7 6.95", "chr-220 179.5"),
                    query(c, "SELECT sku, lowest_offer FROM Products WHERE price < 1000 ORDER BY price"));
            // its columns and key in the metadata, as SELECT reads them
            assertEquals(List.of("sku_upper VARCHAR", "price_text VARCHAR", "whole_kg INTEGER", "lowest_offer DECIMAL"), HBaseDriverTest.column(
                    c.getMetaData().getColumns(null, null, "products", "%\\_%"), "COLUMN_NAME", "TYPE_NAME"));
            // The column pattern just above is `%\_%` in SQL, with the underscore escaped, so it
            // matches only names containing a literal `_`. The key is `sku`, at sequence 1.
            assertEquals(List.of("products sku 1"), HBaseDriverTest.column(c.getMetaData().getPrimaryKeys(null, null, "products"),
                    "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ"));
        }
    }

    @Test
    void scriptTextThatDoesNotParseFailsEachRun() throws Exception {
        try (Connection c = DriverManager.getConnection(URL + ";Location=schemas")) {
            SourceLocator locator = ((DriverConnection) c).getSourceLocator();
            ObjectInfo text = new ObjectInfo();
            text.name = "broken.rsd";
            text.script = "<rsb:script><rsb:push>";
            // The same parse failure has to be raised on both passes, not only on the first
            // attempt.
            for (int run = 0; run < 2; run++)
                assertTrue(assertThrows(JsonException.class, () -> locator.executeObject(locator.prepareRequest(null, new ResultCollector()), text))
                        .getMessage().contains("Cannot parse the script broken.rsd"));
        }
    }

    @Test
    void operationsCalledFromScripts() throws Exception {
        Path folder = Files.createTempDirectory("schemas");
        // Every write script shares these three columns. `RowsAffected` carries what each call
        // reports.
        String rowInfo = "<rsb:info><attr name='step' key='true'/><attr name='rowkey'/><attr name='RowsAffected' type='int'/></rsb:info>";
        // Operation names are matched regardless of case: `coreops.listindexes` here and
        // `COREOPS.PseudoTableSelect` below both resolve.
        script(folder, "indexes.rsd", "<rsb:info><attr name='TableName' key='true'/><attr name='ColumnName'/><attr name='IsPrimary' type='bool'/></rsb:info>"
                + "<rsb:call op='coreops.listindexes'/>");
        // The body of `rsb:call` runs once for each row the operation yields, with `rowkey` and
        // `info:name` set from that row.
        script(folder, "names.rsd", "<rsb:info><attr name='rowkey' key='true'/><attr name='label'/></rsb:info>"
                + "<rsb:call op='COREOPS.PseudoTableSelect' table='customers'><rsb:set attr='label' value='[rowkey]: [info:name]'/><rsb:push/></rsb:call>");
        // Updating `a2`, which does not exist, reports 0 rows and does not create it. Updating
        // `a1` reports 1.
        script(folder, "writes.rsd", rowInfo
                + "<rsb:call op='coreops.pseudotableinsert' table='archive' rowkey='a1' info:note='first'><rsb:set attr='step' value='1 insert'/><rsb:push/></rsb:call>"
                + "<rsb:call op='coreops.pseudotableupdate' table='archive' rowkey='a1' info:note='second'><rsb:set attr='step' value='2 update'/><rsb:push/></rsb:call>"
                + "<rsb:call op='coreops.pseudotableupdate' table='archive' rowkey='a2' info:note='x'><rsb:set attr='step' value='3 update'/><rsb:push/></rsb:call>");
        script(folder, "deletes.rsd", rowInfo
                + "<rsb:call op='coreops.pseudotabledelete' table='archive' rowkey='a1'><rsb:set attr='step' value='1 delete'/><rsb:push/></rsb:call>"
                + "<rsb:call op='coreops.pseudotabledelete' table='archive' rowkey='a1'><rsb:set attr='step' value='2 delete'/><rsb:push/></rsb:call>");
        // `execoperation` runs the script `greet.rsb` from the same folder and passes `who` to it
        // as an input.
        script(folder, "greeting.rsd", "<rsb:info><attr name='greeting'/></rsb:info><rsb:call op='coreops.execoperation' name='greet' who='World'/>");
        script(folder, "greet.rsb", "<rsb:set attr='greeting' value='Hello, [who]!'/><rsb:push/>");
        script(folder, "license.rsd", "<rsb:info><attr name='x'/></rsb:info><rsb:call op='coreops.installlicense' key='AAAA-BBBB'/>");
        script(folder, "cols.rsd", "<rsb:info><attr name='a'/></rsb:info><rsb:set attr='a' value='1'/><rsb:set attr='b' value='2'/><rsb:push/>");
        script(folder, "clear.rsd", "<rsb:info><attr name='x'/></rsb:info><rsb:call op='coreops.clearmetadatacache'/>");
        script(folder, "unknown.rsd", "<rsb:info><attr name='x'/></rsb:info><rsb:call op='coreops.nosuch'/>");
        try (Connection c = DriverManager.getConnection(URL + ";Location=" + folder)) {
            // All three pseudo-tables are listed, each keyed by `rowkey`.
            assertEquals(List.of("archive rowkey true", "customers rowkey true", "orders rowkey true"), query(c, "SELECT * FROM indexes"));
            // `c002` is removed by the SQL `WHERE`, not by the script.
            assertEquals(List.of("c001 c001: Alice Martin", "c003 c003: Chen Li"), query(c, "SELECT * FROM names WHERE rowkey <> 'c002'"));

            // Running this script changes the archive table, so the statements after it depend on
            // it running first.
            assertEquals(List.of("1 insert a1 1", "2 update a1 1", "3 update a2 0"), query(c, "SELECT * FROM writes"));
            assertEquals(List.of("second"), query(c, "SELECT [info:note] FROM archive WHERE rowkey = 'a1'"));
            // A second run fails on the insert, because `a1` already exists from the first run.
            SQLException dup = assertThrows(SQLException.class, () -> query(c, "SELECT * FROM writes"));
            assertEquals("The row 'a1' already exists in table archive.", dup.getMessage());
            // The second delete of `a1` finds nothing and reports 0 affected rows.
            assertEquals(List.of("1 delete a1 1", "2 delete a1 0"), query(c, "SELECT * FROM deletes"));
            assertEquals(List.of(), query(c, "SELECT rowkey FROM archive WHERE rowkey = 'a1'"));

            assertEquals(List.of("Hello, World!"), query(c, "SELECT * FROM greeting"));
            // The license operation always ends in this error, and the message states that nothing
            // was installed.
            SQLException refused = assertThrows(SQLException.class, () -> query(c, "SELECT * FROM license"));
            assertEquals("Installing a license is refused. No license is installed.", refused.getMessage());
            // The message names the operation as written in the script.
            assertEquals("Unknown operation 'coreops.nosuch'.", assertThrows(SQLException.class, () -> query(c, "SELECT * FROM unknown")).getMessage());

            // the engine keeps a table's columns until the metadata cache is cleared
            assertEquals(List.of("1"), query(c, "SELECT * FROM cols"));
            // The file now declares `b` as well, but the cached columns still hold only `a`.
            script(folder, "cols.rsd", "<rsb:info><attr name='a'/><attr name='b'/></rsb:info><rsb:set attr='a' value='1'/><rsb:set attr='b' value='2'/><rsb:push/>");
            assertEquals(List.of("1"), query(c, "SELECT * FROM cols"));
            // The clear script pushes no rows, so the result is empty.
            assertEquals(List.of(), query(c, "SELECT * FROM clear"));
            // After the cache is cleared, the new definition is read and both columns appear.
            assertEquals(List.of("1 2"), query(c, "SELECT * FROM cols"));
        }
    }
}

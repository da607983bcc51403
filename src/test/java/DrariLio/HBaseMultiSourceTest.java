/*
 * Runs multi-table and aggregate SQL through JDBC and checks each result as rows of space-joined
 * values: grouping, joins under two join plans, IN, EXISTS and scalar subqueries, CROSS APPLY,
 * PIVOT, UNPIVOT and LAG, and the messages for rule violations. It reuses URL and the rows helper
 * from HBaseSelectTest, so both classes read the same server and data. The worked numbers below
 * rest on customer ages 34, 29 and 29 for c001 to c003, with c002 alone in Oslo, and order item
 * counts 3, 1 and 12. The last test exercises EquivalenceClassList directly, without a connection.
 */
package DrariLio;

import static DrariLio.HBaseSelectTest.URL;
import static DrariLio.HBaseSelectTest.rows;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.Test;

// Grouping, joins, subqueries, CROSS APPLY, PIVOT/UNPIVOT and window functions through JDBC against the HBase REST
// stand-in with stubs/hbase-sample.tsv (customers c001-c003, orders o1001-o1003 of c001, c002, c001, archive 003, 1, 12.0, 3).
class HBaseMultiSourceTest {

    /**
     * Runs sql on a new statement and flattens every row, so each call costs one full query.
     */
    static List<String> query(Connection conn, String sql) throws SQLException {
        return rows(conn.createStatement().executeQuery(sql));
    }

    @Test
    void groupByWithSumCountAndHaving() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL)) {
            ResultSet rs = conn.createStatement().executeQuery("SELECT [info:city], COUNT(*) AS n, SUM([info:age]) AS s"
                    + " FROM customers GROUP BY [info:city] HAVING COUNT(*) > 1");
            // Column 3 is SUM([info:age]). Summing an INTEGER column is typed BIGINT.
            assertEquals(Types.BIGINT, rs.getMetaData().getColumnType(3)); // SUM of an int column
            // Only Lyon has more than one customer: COUNT 2, and ages 34 + 29 = 63.
            assertEquals(List.of("Lyon 2 63"), rows(rs));
            // Decimal sums keep two decimal places. DESC puts c002 first.
            assertEquals(List.of("c002 15.00", "c001 349.90"), query(conn, "SELECT [d:customer], SUM([d:total]) FROM orders"
                    + " GROUP BY [d:customer] ORDER BY [d:customer] DESC"));
            // An aggregate over no rows still yields one row, with COUNT 0 and MAX null.
            assertEquals(List.of("0 null"), query(conn, "SELECT COUNT(*), MAX([d:items]) FROM orders WHERE [d:items] > 99"));
            // ORDER BY 1 refers to the first select item.
            assertEquals(List.of("Lyon", "Oslo"), query(conn, "SELECT DISTINCT [info:city] FROM customers ORDER BY 1"));
            // Lyon's ages are 34 and 29, with a mean of 31.5. VARP = (2.5² + 2.5²) / 2 = 6.25, so
            // STDEVP is 2.5. VAR divides by n - 1 and gives 12.5, so STDEV = √12.5 ≈ 3.5355.
            // GROUP_CONCAT joins with commas, and DISTINCT collapses the city to one Lyon.
            // CHECKSUM_AGG gives 63, which is 34 XOR 29.
            assertEquals(List.of("3.5355339059327378 2.5 12.5 6.25 c001,c003 Lyon 63"), query(conn, "SELECT STDEV([info:age]), STDEVP([info:age]),"
                    + " VAR([info:age]), VARP([info:age]), GROUP_CONCAT(rowkey), GROUP_CONCAT(DISTINCT [info:city]), CHECKSUM_AGG([info:age])"
                    + " FROM customers WHERE [info:city] = 'Lyon'"));
        }
    }

    @Test
    void joinsKeepTheirUnmatchedRows() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL)) {
            // The inner join drops c003, which has no orders.
            assertEquals(List.of("c001 o1001", "c002 o1002", "c001 o1003"), query(conn, "SELECT c.rowkey, o.rowkey FROM customers c"
                    + " JOIN orders o ON o.[d:customer] = c.rowkey ORDER BY o.rowkey"));
            // The LEFT JOIN keeps c003 with a null order. The WHERE on o.rowkey IS NULL keeps only
            // such unmatched rows.
            assertEquals(List.of("c003 null"), query(conn, "SELECT c.rowkey, o.rowkey FROM customers c LEFT JOIN orders o"
                    + " ON o.[d:customer] = c.rowkey WHERE o.rowkey IS NULL"));
            // Lyon counts 3 rows: c001's two orders plus c003's null-padded row, because COUNT(*)
            // counts that row too.
            assertEquals(List.of("Lyon 3", "Oslo 1"), query(conn, "SELECT c.[info:city], COUNT(*) FROM customers c LEFT JOIN"
                    + " orders o ON o.[d:customer] = c.rowkey GROUP BY c.[info:city]"));
            // A comma join filtered by WHERE: items <> 3 drops o1001.
            assertEquals(List.of("c001 o1002", "c001 o1003"), query(conn, "SELECT c.rowkey, o.rowkey FROM customers c, orders o"
                    + " WHERE c.rowkey = 'c001' AND o.[d:items] <> 3 ORDER BY o.rowkey"));
        }
        // The extra ON condition items > 2 lets o1001 (3) and o1003 (12) match c001. o1002 (1)
        // fails the condition, so it appears with a null customer, while c002 and c003 are left
        // unmatched. Nulls sort first.
        String full = "SELECT c.rowkey, o.rowkey FROM customers c FULL OUTER JOIN orders o ON o.[d:customer] = c.rowkey"
                + " AND o.[d:items] > 2 ORDER BY c.rowkey, o.rowkey";
        List<String> expected = List.of("null o1002", "c001 o1001", "c001 o1003", "c002 null", "c003 null");
        // hash join, then the merge join SelectPlanner plans when asked to; an INTEGER column meets the row keys that read as its number
        for (String plan : new String[] { "", ";emTestMergeJoining=true" }) {
            try (Connection conn = DriverManager.getConnection(URL + plan)) {
                assertEquals(expected, query(conn, full), plan);
                // The INTEGER items value meets archive row keys read as numbers. Items 3 matches
                // keys 003 and 3, items 1 matches 1, and items 12 matches 12.0. The amounts come
                // back as the cells' comma-decimal text.
                assertEquals(List.of("o1001 1,5", "o1001 7,25", "o1002 10,5", "o1003 2,5"), query(conn, "SELECT o.rowkey, a.[info:amount]"
                        + " FROM orders o LEFT JOIN archive a ON o.[d:items] = a.rowkey ORDER BY o.rowkey, a.rowkey"), plan);
            }
        }
    }

    @Test
    void inExistsAndCorrelatedScalarSubqueries() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL)) {
            assertEquals(List.of("c001", "c002"), query(conn, "SELECT rowkey FROM customers WHERE rowkey IN (SELECT [d:customer] FROM orders)"));
            // The IN test works on a column renamed inside a derived table.
            assertEquals(List.of("c001", "c002"), query(conn, "SELECT * FROM (SELECT rowkey AS a FROM customers) WHERE a IN (SELECT [d:customer] FROM orders)"));
            // Only o1003, with 12 items, passes > 5, and it belongs to c001.
            assertEquals(List.of("c001"), query(conn, "SELECT c.rowkey FROM customers c WHERE EXISTS"
                    + " (SELECT * FROM orders o WHERE o.[d:customer] = c.rowkey AND o.[d:items] > 5)"));
            assertEquals(List.of("c003"), query(conn, "SELECT c.rowkey FROM customers c WHERE NOT EXISTS"
                    + " (SELECT * FROM orders o WHERE o.[d:customer] = c.rowkey)"));
            // An uncorrelated EXISTS that finds nothing rejects every outer row.
            assertEquals(List.of(), query(conn, "SELECT rowkey FROM customers WHERE EXISTS (SELECT * FROM orders WHERE [d:items] > 99)"));
            // The scalar subquery runs per customer and gives 0 where no order matches.
            assertEquals(List.of("Alice Martin 2", "Bob Stone 1", "Chen Li 0"), query(conn, "SELECT c.[info:name],"
                    + " (SELECT COUNT(*) FROM orders o WHERE o.[d:customer] = c.rowkey) AS n FROM customers c"));
            // Lyon's minimum age is 29, so only c001 (34) is greater. c002 is alone in Oslo and
            // cannot exceed its own age.
            assertEquals(List.of("c001"), query(conn, "SELECT c.rowkey FROM customers c WHERE c.[info:age] >"
                    + " (SELECT MIN(x.[info:age]) FROM customers x WHERE x.[info:city] = c.[info:city])"));
        }
    }

    @Test
    void crossApplyPivotUnpivotAndLag() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL)) {
            assertEquals(List.of("c001 Lyon", "c002 Oslo", "c003 Lyon"), query(conn, "SELECT c.rowkey, x.city FROM customers c"
                    + " CROSS APPLY CA_TABLEVALUE(2, 'name', 'city', 2, c.[info:name], c.[info:city], '') AS x"));
            // The trailing ' WHERE 1 = 0' argument makes the applied table empty for every
            // customer, so no rows come back.
            assertEquals(List.of(), query(conn, "SELECT x.a FROM customers c CROSS APPLY CA_TABLEVALUE(1, 'a', 1, c.rowkey, ' WHERE 1 = 0') x"));
            // c001's items are 3 + 12 = 15 and c002's are 1. c009 has no rows, so its cell is
            // null.
            assertEquals(List.of("15 1 null"), query(conn, "SELECT * FROM (SELECT [d:customer] AS cust, [d:items] AS items FROM orders) s"
                    + " PIVOT (SUM(items) FOR cust IN (c001, c002, c009)) AS p"));
            // The aggregate argument can be an expression: MOD(3, 10) + MOD(12, 10) = 3 + 2 = 5
            // for c001.
            assertEquals(List.of("5 1"), query(conn, "SELECT * FROM (SELECT [d:customer] AS cust, [d:items] AS items FROM orders) s"
                    + " PIVOT (SUM(MOD(items, 10)) FOR cust IN (c001, c002)) AS p"));
            // UNPIVOT turns each listed column into its own row, naming the column in attr and its
            // value in val.
            assertEquals(List.of("c003 age 29", "c003 balance 300.5"), query(conn, "SELECT * FROM (SELECT rowkey, [info:age] AS age,"
                    + " [stats:balance] AS balance FROM customers) s UNPIVOT (val FOR attr IN (age, balance)) AS u WHERE u.rowkey = 'c003'"));
            // The first row of each customer's partition takes the default 0. o1003 takes o1001's
            // 3.
            assertEquals(List.of("o1001 0", "o1002 0", "o1003 3"), query(conn, "SELECT rowkey, LAG([d:items], 1, 0) OVER"
                    + " (PARTITION BY [d:customer] ORDER BY rowkey) FROM orders ORDER BY rowkey"));
        }
    }

    @Test
    void groupByAndOrderByRuleErrors() throws Exception {
        try (Connection conn = DriverManager.getConnection(URL)) {
            // Each pair is a query and the exact message it must raise.
            for (String[] c : new String[][] {
                    { "SELECT [info:name], COUNT(*) FROM customers GROUP BY [info:city]", "Column or expression 'info:name' is"
                            + " invalid in the SELECT list clause because it is not contained in either an aggregate function or the GROUP BY clause." },
                    { "SELECT [info:city] FROM customers GROUP BY [info:city] ORDER BY [info:age]", "Column or expression 'info:age'"
                            + " is invalid in the ORDER BY clause because it is not contained in either an aggregate function or the GROUP BY clause." },
                    { "SELECT COUNT(*) FROM customers GROUP BY COUNT(*)", "Cannot use an aggregate in GROUP BY clause" },
                    { "SELECT [info:city] FROM customers ORDER BY 2", "The ORDER BY position number 2 is out of range of the number of items in the select list." },
                    { "SELECT LAG(rowkey) FROM customers", "Window function 'LAG' requires OVER clause." },
                    { "SELECT rowkey FROM customers, orders", "Ambiguous column name 'rowkey' for ''" },
                    { "SELECT * FROM orders PIVOT ([d:items] FOR [d:customer] IN (c001)) AS p", "Wrong pivot column specified." } }) {
                // Passing the query as the failure message shows which case failed.
                SQLException e = assertThrows(SQLException.class, () -> query(conn, c[0]), c[0]);
                assertEquals(c[1], e.getMessage());
                // Every case shares the same error code.
                assertEquals(393217, e.getErrorCode());
            }
        }
    }

    @Test
    void equivalenceClassesMergeOnUnion() {
        // Two separate table references, t and u, serve as column sources.
        ColumnRef t = ColumnRef.forTable(null, null, "t").build(), u = ColumnRef.forTable(null, null, "u").build();
        EqualityConstraint a = side(t, "a"), b = side(u, "b"), c = side(u, "c");
        EquivalenceClassList classes = new EquivalenceClassList();
        classes.union(a, b);
        // The second union links c through b, so all three constraints end in one class.
        classes.union(c, b);
        // After removing singletons, exactly that one three-member class remains.
        classes.removeSingletons();
        assertEquals(1, classes.size());
        assertEquals(3, classes.get(0).size());
        // a is the only member whose column comes from t, so the alternative to c's use on t is
        // a's use object itself, as assertSame checks.
        assertSame(a.getUse(), classes.findAlternative(c.getUse(), t));
    }

    /**
     * Wraps a column of the given source in a one-sided EqualityConstraint.
     */
    private static EqualityConstraint side(ColumnRef source, String column) {
        NamedColumn use = new NamedColumn(column, source);
        return new EqualityConstraint(use);
    }
}

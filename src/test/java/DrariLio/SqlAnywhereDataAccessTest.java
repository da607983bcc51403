package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** Through the SQL Anywhere stand-in (stubs/java/sap/jdbc4/sqlanywhere/IDriver.java on H2). */
class SqlAnywhereDataAccessTest {

    @Test
    void readsMetadataFromTheSysViews() throws Exception {
        SqlAnywhereDataAccess access = new SqlAnywhereDataAccess(new DataAccessConnection(Map.of("Url", "jdbc:sqlanywhere:eng=satest;uid=DBA")));
        // The tables must exist before any metadata call. EMP's `DEPT_ID` is the only foreign key
        // in the schema.
        MariaDbDataAccessTest.run(access, "CREATE SCHEMA IF NOT EXISTS DBA",
                "CREATE TABLE DBA.DEPT (ID INT PRIMARY KEY, NAME VARCHAR(20))",
                "CREATE TABLE DBA.EMP (ID INT, DEPT_ID INT REFERENCES DBA.DEPT (ID), PRIMARY KEY (ID))");
        List<String> schemas = new ArrayList<>();
        for (SchemaInfo s : access.getSchemas("ignored")) {
            schemas.add(s.name);
        }
        assertTrue(schemas.contains("DBA"), schemas.toString());
        PrimaryKeyInfo[] pk = access.getPrimaryKeys(null, "DBA", "EMP");
        assertEquals(1, pk.length);
        // The expected string packs key sequence, column, table and schema together: EMP's key is
        // `ID` at position 1.
        assertEquals("1 ID EMP DBA", pk[0].keySeq + " " + pk[0].getColumnName() + " " + pk[0].table + " " + pk[0].schema);
        ForeignKeyInfo[] fk = access.getForeignKeys(null, "DBA", "EMP", 1);
        assertEquals(1, fk.length);
        assertEquals("DEPT_ID->DEPT.ID", fk[0].column + "->" + fk[0].referencedTable + "." + fk[0].referencedColumn);
        assertNotNull(fk[0].primaryKeyName);
        // DEPT declares no foreign key itself, so the one key found from DEPT with argument 2 is
        // EMP's reference to it.
        assertEquals(1, access.getForeignKeys(null, "DBA", "DEPT", 2).length);
        // The schema name is also accepted in double quotes. `IsKey` is true only for the
        // primary-key column `ID`.
        ColumnMeta[] columns = access.getColumns("ignored", "\"DBA\"", "EMP", null);
        assertEquals("ID:true DEPT_ID:false", columns[0].getName() + ":" + columns[0].getTag("IsKey") + " "
                + columns[1].getName() + ":" + columns[1].getTag("IsKey"));
        assertEquals(2, access.getTablesWithTypes("ignored", "DBA", null, new String[] { "TABLE" }).length);
        // 16 is `java.sql.Types.BOOLEAN`, and `true` converts to the integer 1.
        assertEquals(1, access.convertValue(true, 16, 1));
        access.close();
    }

    @Test
    void dialectRendersAlterActionsAndRowLimits() throws Exception {
        SqlAnywhereDataAccess access = new SqlAnywhereDataAccess(new DataAccessConnection(Map.of("Url", "jdbc:sqlanywhere:eng=satest;uid=DBA")));
        access.ensureConnection();
        SqlDialect dialect = access.sqlGenerator;
        SelectModifier top = new SelectModifier(TypedValue.ofNumber(10));
        // An offset of 20 becomes `START AT 21`, because SQL Anywhere counts start rows from 1.
        // This form ends with a space.
        assertEquals("TOP 10 START AT 21 ", dialect.renderRowLimit(top, new SelectModifier(TypedValue.ofNumber(20))));
        // With a zero offset there is no `START AT` clause and no trailing space.
        assertEquals("TOP 10", dialect.renderRowLimit(top, new SelectModifier(TypedValue.ofNumber(0))));
        // With no limit, `TOP ALL` keeps the offset usable.
        assertEquals("TOP ALL START AT 21 ", dialect.renderRowLimit(null, new SelectModifier(TypedValue.ofNumber(20))));
        ExprList<ColumnDefinition> one = new ExprList<>();
        one.add(new ColumnDefinition("[Name]", "varchar", "40", ""));
        // An ALTER action renders as the column name followed by its type and length in
        // parentheses.
        assertEquals(" ALTER [Name] varchar(40)", dialect.render(new AlterTableAction(AlterActionType.ALTER_COLUMN, one)));
        assertEquals(" DROP [Name]", dialect.render(new AlterTableAction(AlterActionType.DROP_COLUMN, one)));
        assertEquals(" RENAME [dba].[Staff]", dialect.render(new RenameTableAction(ColumnRef.create(null, "dba", "Staff"))));
        assertEquals(" RENAME [EmployeeID] TO [EmpID]", dialect.render(new RenameColumnAction(
                ColumnRef.forTable(null, null, "Employee").withColumnName("EmployeeID").build(),
                ColumnRef.forTable(null, null, "Employee").withColumnName("EmpID").build())));
        // The list now holds the same column twice, and rendering a DROP of two entries throws.
        one.add(one.get(0));
        assertThrows(JsonException.class, () -> dialect.render(new AlterTableAction(AlterActionType.DROP_COLUMN, one)));
    }
}

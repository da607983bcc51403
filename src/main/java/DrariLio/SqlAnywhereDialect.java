package DrariLio;

class SqlAnywhereDialect extends SqlDialect {

 public static final IdentifierQuoter identifierQuoter = new IdentifierQuoter("[%s]",
 		"?", false, true, false, false, false);

 /**
  * Outputs an alter action in SQLAnywhere's specific syntax.
  */
 @Override
 public String render(StatementPart part) throws Exception {
   if (part instanceof AlterTableAction) {
     AlterTableAction alter = (AlterTableAction) part;
     AlterActionType actionType = alter.getActionType();
     ExprList cols = ((AlterTableAction) part).getColumns();
     // Output an alter of the form: " ALTER column_name column_attributes";
     if (alter.getActionType() == AlterActionType.ALTER_COLUMN) {
       // Ensure that there was exactly one column provided...
       if (cols.size() != 1)
         throw new JsonException(
             "SQLAnywhere", "Alter column action must have one column definition.");
       StringBuffer buf = new StringBuffer();
       buf.append(" ALTER");
       ColumnDefinition col = (ColumnDefinition) cols.get(0);
       buf.append(" ").append(identifierQuoter.quote(
           IdentifierNames.normalize(col.name, identifierQuoter)));
       buf.append(" ").append(ColumnTypes.render(col.typeName,
           col.size, col.scale));
       return buf.toString();
     }

     // Output drop column action with the syntax: " DROP column_name"
     if (actionType == AlterActionType.DROP_COLUMN) {
       // Ensure that there was exactly one column provided...
       if (cols.size() != 1)
         throw new JsonException(
             "SQLAnywhere", "Drop column action must have one column definition.");
       StringBuffer buf = new StringBuffer();
       buf.append(" DROP");
       ColumnDefinition col = (ColumnDefinition) cols.get(0);
       buf.append(" ").append(identifierQuoter.quote(
           IdentifierNames.normalize(col.name, identifierQuoter)));
       return buf.toString();
     }

     // Output the rename table statement with syntax: " RENAME new_table_name"
     if (actionType == AlterActionType.RENAME_TABLE) {
       RenameTableAction rta = (RenameTableAction) alter;
       StringBuffer buf = new StringBuffer();
       buf.append(" RENAME ");
       buf.append(renderTableName(rta.getNewTable()));
       return buf.toString();
     }

     // Output the rename column statement with syntax:
     // ALTER TABLE [Employee] RENAME [EmployeeID] TO [EmpID]
     if (actionType == AlterActionType.RENAME_COLUMN) {
       RenameColumnAction rca = (RenameColumnAction) alter;
       StringBuffer buf = new StringBuffer();
       buf.append(" RENAME");
       // Render the old column name...
       buf.append(" ").append(identifierQuoter.quote(
           IdentifierNames.normalize(rca.getOldColumn().getColumnName(), identifierQuoter)));
       // And now render the new column name...
       buf.append(" TO ").append(identifierQuoter.quote(
           IdentifierNames.normalize(rca.getNewColumn().getColumnName(), identifierQuoter)));
       return buf.toString();
     }
   }
   return super.render(part);
 }

 /**
  * Renders the TOP and START AT modifiers for SQLAnywhere.
  */
 @Override
 public String renderRowLimit(SelectModifier limit, SelectModifier offset)
     throws Exception {
   StringBuilder selectLine = new StringBuilder();
   // Render TOP, and START AT when an offset is given...
   if (limit != null || offset != null) {
     selectLine.append("TOP ").append(
         limit == null ? "ALL" : limit.getValue().asString(""));
     if (offset != null) {
       int startingAt = StringUtils.toInt(
           offset.getValue().asString(""), 0);
       if (startingAt > 0) {
         selectLine.append(" START AT ").append(
             startingAt + 1).append(" ");
       }
     }
   }
   return selectLine.toString();
 }

 private String renderTableName(
     ColumnRef column) throws Exception {
   TableNameWriter renderer = TableNameWriter.create();
   renderer.setQuoter(identifierQuoter);
   return renderer.write(column);
 }
}

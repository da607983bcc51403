package DrariLio;

import java.util.ArrayList;

/**
 * A set of rewrite rules.  The matching rules are applied in turn to the
 * expressions of a statement.
 */

public class RewriteRuleSet extends ConditionRewriter {
  private ArrayList<RewriteRule> rules = new ArrayList<RewriteRule>();

	/**
	 * Adds a rule that renames a matching column.
	 */
	public void addRule(String table, String schema, String catalog, String column, String newColumn) {
	  ColumnRenameRule rule = new ColumnRenameRule(table, schema, catalog, column, newColumn);
    rules.add(rule);
	}

  /**
   * Adds a rule for providing a default alias for a column, if no alias is
   * already specified.
   */
  public void addAliasRule(String table, String schema, String catalog, String column) {
    ColumnAliasRule rule = new ColumnAliasRule(table, schema, catalog, column);
    rules.add(rule);
  }

  /**
   * Modifies a given component according to the rewriting rules in
   * this set.  Each of the rules that affect the component is applied in turn,
   * and then the component is passed to the superclass.
   */
  @Override
  protected ExprClause rewrite(ExprClause e) throws Exception {
    // Find the matched rules for this component...
    RewriteRule[] matched = findMatchingRules(resolveStatementType(e), e);
    for (int i = 0; i < matched.length; i++) {
      // Get the rule...
      RewriteRule rule = matched[i];
      // And apply it to the component...
      e = rule.apply(e);
    }
    return super.rewrite(e);
  }

  private RewriteRule[] findMatchingRules(int statementType, ExprClause c) {
    // Maintain a list of rules that matched...
    ArrayList matches = new ArrayList();
    int rulecount = rules.size();
    // Look up the table the component refers to...
    ColumnRef tableRef = query.findTable(
        c.getTable() == null ? null : c.getTable().getName());

    // Process each rule one by one...
    for (int i = 0; i < rulecount; i++) {
      RewriteRule rule = rules.get(i);
      if ((tableRef == null && rule.appliesTo(
          statementType, null, null, null, c.getName())) ||
              (tableRef != null && rule.appliesTo(
                  statementType, tableRef.getTable(), tableRef.getSchema(), tableRef.getCatalog(), c.getName()))) {
        // The rule matches, so add it to our list of matching rules...
        matches.add(rule);
      }
    }
    return (RewriteRule[]) matches.toArray(new RewriteRule[matches.size()]);
  }

  private int resolveStatementType(ExprClause e) {
    // Determine where in the statement the node passed in appears...
    int statementType = 0;
    if (query.getSelectItems().indexOf(e) > -1) {
      // Part of the column list...
      statementType = 1;
    } else if (currentClause == ClauseKind.Where) {
      statementType = 3;
    } else if (currentClause == ClauseKind.OrderBy) {
      statementType = 6;
    } else if (currentClause == ClauseKind.Having) {
      statementType = 5;
    } else if (currentClause == ClauseKind.Grouping) {
      statementType = 4;
    }
    return statementType;
  }

  /**
	 * A rule which replaces the name of a matching column.  The table, schema
	 * and catalog may be null, in which case any value matches; non-null
	 * components and the column name must match.
	 */
	class ColumnRenameRule extends RewriteRule {
		private String tableName;
		private String schemaName;
    private String catalogName;
		private String columnName;
    private String newColumnName;
		
	  public ColumnRenameRule(String table, String schema, String catalog, String column, String newColumn) {
	    // Save the column details, and the new name...
	    this.tableName  = table;
	    this.schemaName = schema;
      this.catalogName = catalog;
	    this.columnName = column;
        this.newColumnName = newColumn;
	  }
	
 		/**
		 * Determines whether or not this rule applies to the node passed in.  All
		 * non-null components of this rule and the column name must match.
		 */
		@Override
		protected boolean appliesTo(
				int statementType, String table, String schema, String catalog,
		    String column) {
			// First check the table matches if one is provided in the rule...
			if ((tableName != null && !StringUtils.equalsIgnoreCase(table, tableName)) ||
			    (schemaName != null && !StringUtils.equalsIgnoreCase(schema, schemaName)) ||
          (catalogName != null && !StringUtils.equalsIgnoreCase(catalog, catalogName)) ||
			    !StringUtils.equalsIgnoreCase(column, columnName))
					return false;
			// Yes, this rule applies to the component in question...
			return true;
		}

	  /**
     * Replaces the column name in the component passed with the new name.
     */
    @Override
    protected ExprClause apply(ExprClause e) {
      if (!(e instanceof ColumnClause) || e instanceof AllColumns)
        return e;
      if (e.hasAlias()) {
        e = new ColumnClause(e.getTable(),
            newColumnName, e.getAlias());
      } else {
        e = new ColumnClause(e.getTable(), newColumnName);
      }
      return e;
    }
	}

  /**
   * A rule which provides a default alias for the column, if no alias is
   * already provided.
   */
  class ColumnAliasRule extends RewriteRule {
    private String tableName;
    private String schemaName;
    private String catalogName;
    private String columnName;
    
    public ColumnAliasRule(String table, String schema, String catalog, String column) {
      // Save the column details...
      tableName  = table;
      schemaName = schema;
      catalogName = catalog;
      columnName = column;
    }
  
    /**
     * Adds an alias to the provided column if it does not already have one.
     */
    @Override
    protected ExprClause apply(ExprClause e) {
      if (e instanceof ColumnClause && !(e instanceof AllColumns)
          && !e.hasAlias()) {
        e = new ColumnClause(e.getTable(),
            e.getName(), e.getName());
      }
      return e;
    }
  
    /**
     * An alias rule only applies to expressions in the column list, since
     * they are the only ones that can be aliased.
     */
    @Override
    protected boolean appliesTo(
        int statementType, String table, String schema, String catalog,
        String column) {
      // It applies if it is a column list expression...
      if (statementType == 1 &&
              // And if the table matches, if one is provided...
              (tableName == null || StringUtils.equalsIgnoreCase(
                  table, tableName)) &&
              // And if the schema matches, if one is provided...
              (schemaName == null || StringUtils.equalsIgnoreCase(schema, schemaName)) &&
              // And if the catalog matches, if one is provided...
              (catalogName == null || StringUtils.equalsIgnoreCase(catalog, catalogName)) &&
              // And if the column matches, if one is provided...
              (columnName == null || StringUtils.equalsIgnoreCase(column, columnName))) {
        // Then this rule applies...
        return true;
      }
      // Otherwise the rule does not apply to this column...
      return false;
    }
  }

}

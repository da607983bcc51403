/*
 * One step of a join walk. It gathers every column name a query block writes and compares each
 * with the schema's column names for each base table. Names that differ only in case are rewritten
 * through a RewriteRuleSet. Subqueries in the FROM clause are then passed to the visitor, so
 * nested blocks get the same treatment.
 */
package DrariLio;

import java.util.HashSet;
import java.util.Set;

/**
 * Resolves the column names of a query block as the schema writes them: a column written in other case is renamed
 * to the schema's name, and keeps the written name as its label in the select list.
 */
class ObjectNameWalker {

    private final JoinContext context;

    ObjectNameWalker(JoinHandler parent, JoinContext context) {
        this.context = context;
    }

    void walk(JoinNode node, JoinType step, JoinVisitor visitor) {
        if (node instanceof SelectBlock) {
            SelectBlock block = (SelectBlock) node;
            // Names come from the select list, WHERE, HAVING, GROUP BY and ORDER BY, and the set
            // keeps each written spelling once.
            Set<String> used = new HashSet<String>();
            for (ExprClause item : block.getSelectItems()) {
                collect(item, used);
            }
            collect(block.getCondition(), used);
            collect(block.getHaving(), used);
            if (block.getGroupBy() != null) {
                for (ExprValue v : block.getGroupBy()) {
                    collect(v, used);
                }
            }
            if (block.getOrderList() != null) {
                for (OrderItem o : block.getOrderList()) {
                    collect(o.getExpr(), used);
                }
            }
            RewriteRuleSet rules = new RewriteRuleSet();
            boolean renamed = false;
            try {
                for (ColumnRef ref : block.getTables()) {
                    TableMeta table = ref.isBaseTable() ? context.getSchemaProvider().getTable(ref.getCatalog(), ref.getSchema(), ref.getTable()) : null;
                    for (ColumnMeta column : table == null ? new ColumnMeta[0] : table.getColumns()) {
                        for (String name : used) {
                            // Only a difference in case adds rules. Writing name for a schema
                            // column NAME adds an alias rule for name and a rule mapping name to
                            // NAME; an exact match or a different name adds nothing.
                            if (name.equalsIgnoreCase(column.getName()) && !name.equals(column.getName())) {
                                rules.addAliasRule(ref.getTable(), null, null, name);
                                rules.addRule(ref.getTable(), null, null, name, column.getName());
                                renamed = true;
                            }
                        }
                    }
                }
                // Rewriting only when some rule was added leaves blocks that already match
                // untouched.
                if (renamed) {
                    rules.rewrite(block);
                }
            } catch (Exception e) {
                // a table the schema cannot give stays as written; the resolver reports it
            }
        }
        for (QueryExpression nested : NestedJoinHandler.nestedBlocks(node)) {
            visitor.visit(nested);
        }
    }

    private static void collect(ExprValue value, Set<String> names) {
        // The star is never collected as a name. Operands are walked recursively, which reaches
        // columns nested inside functions and conditions.
        if (value instanceof ColumnClause && !(value instanceof AllColumns)) {
            names.add(((ColumnClause) value).getName());
        }
        if (value != null) {
            for (ExprValue operand : value.getOperands()) {
                collect(operand, names);
            }
        }
    }
}

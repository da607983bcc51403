/*
 * Rewrites each select block so that an unqualified column in its WHERE condition, naming no
 * column of the block's base tables but matching an aliased formula of the select list, becomes a
 * fresh copy of that formula. Formulas and real column names are gathered first and then used by a
 * ConditionRewriter pass. Any failure goes into the shared errors list instead of being thrown.
 */
package DrariLio;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lets the WHERE condition of a query block name a formula of its select list by its alias: a column name that no
 * source has and that is the alias of a formula stands for a copy of the formula.
 */
class FormulaAliasResolver {

    private final List<Exception> errors;

    FormulaAliasResolver(JoinHandler parent, List<Exception> errors) {
        this.errors = errors;
    }

    /**
     * Only SelectBlock expressions of the node are rewritten, and others pass untouched.
     */
    void resolve(JoinNode node, JoinContext context, JoinVisitor visitor) {
        for (QueryExpression expression : node.getExpressions()) {
            if (expression instanceof SelectBlock) {
                resolve((SelectBlock) expression, context);
            }
        }
    }

    private void resolve(SelectBlock block, JoinContext context) {
        Map<String, ExprClause> formulas = new HashMap<String, ExprClause>();
        for (ExprClause item : block.getSelectItems()) {
            if (item.getAlias() != null && (item instanceof ExprItem || item instanceof FunctionCall)) {
                // Aliases are lowercased so matching ignores case, and a later item with the same
                // alias replaces an earlier one.
                formulas.put(item.getAlias().toLowerCase(), item);
            }
        }
        try {
            Set<String> columns = new HashSet<String>();
            for (ColumnRef ref : block.getTables()) {
                // Only base tables contribute column names. A derived table contributes none, so
                // its columns cannot shadow an alias.
                TableMeta table = ref.isBaseTable() ? context.getSchemaProvider().getTable(ref.getCatalog(), ref.getSchema(), ref.getTable()) : null;
                for (ColumnMeta column : table == null ? new ColumnMeta[0] : table.getColumns()) {
                    columns.add(column.getName().toLowerCase());
                }
            }
            new ConditionRewriter() {
                @Override
                protected ExprValue rewriteExpression(ExprValue value) throws Exception {
                    // Only the WHERE clause is rewritten, and only for a plain unqualified column
                    // reference, never for an "all columns" reference.
                    if (currentClause == ClauseKind.Where && value instanceof ColumnClause && !(value instanceof AllColumns)
                            && StringUtils.isEmpty(((ColumnClause) value).getQualifier())) {
                        String name = ((ColumnClause) value).getName().toLowerCase();
                        // A real column of the same name wins over the alias.
                        if (formulas.containsKey(name) && !columns.contains(name)) {
                            // Each use gets its own copy, so rewriting one occurrence never
                            // changes the select item or another use.
                            return copy(formulas.get(name), block.getStatement());
                        }
                    }
                    return super.rewriteExpression(value);
                }
            }.rewrite(block);
        } catch (Exception e) {
            // Collected rather than thrown, so the remaining select blocks are still processed.
            errors.add(e);
        }
    }

    /**
     * A copy of a formula's value, read again from its SQL text, with the statement's parameter values.
     */
    private static ExprValue copy(ExprClause formula, SqlStatement statement) throws Exception {
        // The copy is built by parsing the formula's SQL text again inside "SELECT ...".
        SqlStatement copy = SqlStatement.parse("SELECT " + formula);
        for (ParameterRef p : copy.getParameters()) {
            for (ParameterRef q : statement.getParameters()) {
                // Parameters are matched by name, and only ones the statement has already bound
                // pass their value on.
                if (q.getName().equals(p.getName()) && q.isBound()) {
                    p.bind(q.getValue());
                }
            }
        }
        ExprClause item = copy.getBody().getSelectItems().get(0);
        // An ExprItem is unwrapped to its value, while a FunctionCall is used as it is.
        return item instanceof ExprItem ? item.getValue() : item;
    }
}

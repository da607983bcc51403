package DrariLio;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Checks column references for ambiguous use across the clauses of a statement.
 */
class ClauseValidator {

    private final ClauseSet clauses;
    private final SelectStatement context;
    private final HashSet<String> seenKeys;
    private final HashMap<ExprNode, List<ColumnExpr>> usageMap;
    private final SchemaProvider catalog;

    /**
     * Constructs a new ClauseValidator.
     *
     * @param context The SelectStatement being validated.
     */
    public ClauseValidator(SelectStatement context) {
        this.context = context;
        this.catalog = this.context.getSchemaProvider();
        this.clauses = this.context.getClauses();
        this.seenKeys = new HashSet<String>();
        this.usageMap = new HashMap<ExprNode, List<ColumnExpr>>();
    }

    /**
     * Registers the keys of the references that point to a clause; these keys
     * are not reported as conflicts.
     *
     * @param uses The list of references to analyze.
     */
    public void collectAliases(List<ColumnExpr> uses) {
        for (ColumnExpr use : uses) {
            // Remember references that point to a clause:
            if (use.getValue() instanceof ExprClause)
                seenKeys.add(keyOf(use));
        }
    }

    private static String keyOf(ColumnExpr use) {
        return (use.getColumnRef().getQualifier() + use.getName()).toLowerCase();
    }

	/**
	 * Registers a parent-labeled list of references to evaluate later during validation.
	 * @param root The parent reference.
	 * @param uses The list of references encountered.
	 */
    public void register(ExprNode root, List<ColumnExpr> uses) {
        usageMap.put(root, uses);
    }

	/**
	 * Iterates over all registered expressions and evaluates them according to the specified validation rules.
	 * Throws on the first conflict encountered.
	 * @param having The list of HAVING-clause expressions.
	 * @param orderBy The list of ORDER-BY-clause expressions.
	 */
    public void validate(List<ExprNode> having, List<ExprNode> orderBy) throws Exception {

		// For each list of expressions matching each parent node:
        ExprValue c;
        ColumnRef source;
        Enumeration v = StringUtils.keys(usageMap);
        while (v.hasMoreElements()) {
            ExprNode x = (ExprNode) v.nextElement();

            // For each expression in the list:
            for (ColumnExpr use : usageMap.get(x)) {
                if ((c = use.getValue()) instanceof ExprClause) {
                    // Check for clause conflicts:
                    if (isConflicting(use, (source = getSource(use)), catalog)) {
                        if (use instanceof AliasedColumn) {
                            if (hasClause(use, clauses.getClauseList()))
                                throw StringUtil.conflictError(source, (ExprClause) c);
                        } else if (x instanceof SelectItemNode && use.isInWindow()) {
                            if (x.occursIn(clauses.getClause(ClauseKind.SelectListItem))) {
                                String wkind = describeWindow(c, (SelectItemNode) x);
                                throw StringUtil.conflictError(source, (ExprClause) c, wkind);
                            }
                        } else if (use.isInPredicate() && !(use.isCorrelated())) {
                            if (use.isInJoinCondition()) {
                                throw StringUtil.conflictError(source, (ExprClause) c,
                                        "JOIN condition");
                            } else if (isSimpleJoinChild(use)) {
                                // Check whether the reference occurs in the WHERE clause within its scope.
                                if (hasClauseInScope(use, clauses.getClause(ClauseKind.Where)))
                                    throw StringUtil.conflictError(source, (ExprClause) c, ClauseKind.Where);

                                // Mark the reference as checked.
                                use.setChecked(true);
                            }
                        } else if (use.isInGroupBy()) {
                            if (use.occursIn(clauses.getClause(ClauseKind.Grouping)))
                                throw StringUtil.conflictError(source, (ExprClause) c,
                                        ClauseKind.Grouping);
                        }
                    }
                }
            }
        }

        // Start by checking for conflicts in the HAVING-clause:
        checkClause(having, ClauseKind.Having);

        // Check for conflicts in the ORDER-BY-clause:
        checkClause(orderBy, ClauseKind.OrderBy);
    }

    private void checkClause(List<ExprNode> nodes, ClauseKind kind) throws Exception {
        List pr = clauses.getClause(kind);
        for (ExprNode x : nodes) {
            if (x.occursIn(pr)) {
                for (ColumnExpr use : SelectPlanner.collectUses(x)) {
                    ExprValue c = use.getValue();
                    if (c instanceof ExprClause) {
                        ColumnRef source = getSource(use);
                        if (isConflicting(use, source, catalog))
                            throw StringUtil.conflictError(source, (ExprClause) c, kind);
                    }
                }
            }
        }
    }

	/**
	 * Returns the input or result column name for this named reference.
	 * @param e The named node to extract the column name.
	 * @return The input or result column name for this named node.
	 */
    private static ColumnRef getSource(ColumnExpr e) {
        ColumnRef name;
        ExprNode x = e.getParent();
        if (x instanceof AliasedColumn)
            name = ((AliasedColumn) x).getAlias();
        else
            name = e.getColumnRef();
        return name;
    }

    private String describeWindow(ExprValue x, SelectItemNode item) {
        WindowSpec s;
        if ((s = item.getFunction().getWindow()) != null) {
            for (OrderItem o : s.getOrderBy()) {
                if (o.getExpr() == x) {
                    return "Window function ORDER BY";
                }
            }
            for (ExprValue c : s.getPartitionBy()) {
                if (c == x)
                    return "Window function PARTITION BY";
            }
        }
        return "Window function";
    }

    private boolean isConflicting(ColumnExpr x, ColumnRef name,
            SchemaProvider catalog) {
        return (!seenKeys.contains((name.getQualifier() + x.getName()).toLowerCase()) && StringUtil.isAmbiguous(x.getName(), name, catalog));
    }

    private boolean hasClause(ColumnExpr e, List<Object> clauseList) {
        if (clauseList != null) {
            List<ResolvedExpr> l;
            ExprNode x = e;
            do {
                if (x.occursIn(clauseList))
                    return true;
                if ((l = x.getChildren()) != null) {
                    for (ResolvedExpr r : l) {
                        if (r.occursIn(clauseList))
                            return true;
                    }
                }
            } while ((x = x.getParent()) != null);
        }
        return false;
    }

    private boolean hasClauseInScope(ColumnExpr e, List<Object> l) {
        if (l != null) {
            List<ResolvedExpr> m;
            ExprNode x = e;
            do {
                if (x.occursIn(l))
                    return true;
                if ((m = x.getChildren()) != null) {
                    for (ResolvedExpr r : m) {
                        if (r.occursIn(l)) {
                            if (r instanceof ColumnExpr) {
                                Hashtable joinMap = context.getClauses().getJoinMap();
                                boolean hasJoinMap = (joinMap != null && joinMap
                                        .size() > 0);
                                ExprValue c = ((ColumnExpr) r).getValue();
                                if (hasJoinMap) {
                                    boolean flag = false;
                                    for (Object j : joinMap.keySet()) {
                                        if (j instanceof ComparisonCondition
                                                && ((ComparisonCondition) j).getLeft() == c) {
                                            flag = true;
                                            break;
                                        }
                                    }
                                    if (flag)
                                        continue;
                                    else
                                        return true;
                                } else
                                    return true;
                            } else
                                return true;
                        }
                    }
                }
            } while ((x = x.getParent()) != null && !(x instanceof ScopeNode));
        }
        return false;
    }

    private static boolean isSimpleJoinChild(ColumnExpr use) {
        if (!(use.getParent() instanceof TableNode))
            return false;
        ExprNode x = use.getParent();
        while ((x = x.getParent()) != null) {
            if (x instanceof ScopeNode)
                continue;
            else
                return false;
        }
        return true;
    }
}

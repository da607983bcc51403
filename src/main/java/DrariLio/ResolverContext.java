package DrariLio;

import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * What the resolution of one block hands over: the column uses for the planner, and the partitions, tables,
 * named items and subquery bindings of the block.
 */
class ResolverContext {

    private final PlanContext planner;
    private JoinNode block;
    private List<ColumnRef> sources;
    private List<PartitionExpr> partitions;
    private ExprList<ColumnRef> tables;
    private Hashtable<String, ExprClause> namedItems;
    private final Hashtable<QueryExpression, BindingList> bindings = new Hashtable<QueryExpression, BindingList>();

    public ResolverContext(PlanContext planner) {
        this.planner = planner;
    }

    public SelectStatement getStatement() {
        return planner.getContext();
    }

    void setBlock(JoinNode block) {
        this.block = block;
    }

    /**
     * The sources the block was resolved against, the first one of its FROM clause first.
     */
    public List<ColumnRef> getSources() {
        return sources;
    }

    void setSources(List<ColumnRef> sources) {
        this.sources = sources;
    }

    /**
     * Puts each select-list item under a SelectItemNode, marks the clause of the other roots, and hands the
     * uses to the planner.
     */
    public void setGroups(TreeMap<String, ColumnGroup> groups, boolean preserveOrder) {
        ClauseSet clauses = new ClauseSet();
        Set<ExprNode> seen = Collections.newSetFromMap(new IdentityHashMap<ExprNode, Boolean>());
        for (ColumnGroup group : groups.values()) {
            for (ColumnExpr use : group.asList()) {
                ExprNode root = use.getRoot();
                if (!seen.add(root)) {
                    continue;
                }
                ClauseKind kind = root.getClause();
                if (kind == null && root instanceof ExistsSubquery && block instanceof SelectBlock) {
                    // a bare EXISTS is all of its clause
                    kind = isExists(block.getCondition(), root) ? ClauseKind.Where
                            : isExists(((SelectBlock) block).getHaving(), root) ? ClauseKind.Having : null;
                }
                if (kind == ClauseKind.SelectListItem && !(root instanceof SelectItemNode) && !(root instanceof SortList)
                        && !(root instanceof NamedColumn && "*".equals(root.getName()))) {
                    ExprValue tagged = root.findTagged();
                    ExprClause item = block.getSelectItems().get(tagged.position);
                    root = new SelectItemNode((ResolvedExpr) root, item);
                    seen.add(root);
                } else if (kind != null) {
                    root.setClause(kind);
                }
                clauses.add(kind, root);
            }
        }
        getStatement().setClauses(clauses);
        planner.setGroups(groups, preserveOrder);
    }

    private static boolean isExists(Condition condition, ExprNode node) {
        return condition instanceof ExistsCondition && ((ExistsCondition) condition).getQuery() == ((ExistsSubquery) node).getQuery();
    }

    public void setPartitions(List<PartitionExpr> partitions) {
        this.partitions = partitions;
    }

    public ExprList<ColumnRef> getTables() {
        return tables;
    }

    public void setTables(ExprList<ColumnRef> tables) {
        this.tables = tables;
    }

    public Hashtable<String, ExprClause> getNamedItems() {
        return namedItems;
    }

    public void setNamedItems(Hashtable<String, ExprClause> namedItems) {
        this.namedItems = namedItems;
    }

    /**
     * Records the outer columns a correlated subquery reads.
     */
    public void bindSubquery(QueryExpression subquery, BindingList binding) {
        bindings.put(subquery, binding);
    }
}

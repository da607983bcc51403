package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Plans how the sources of a statement are read and joined: the query each source gets beyond its select list.
 */
class JoinPlanner {

    /**
     * The queries planned for a source: the text that follows its FROM clause.
     */
    static class Result {
        private final String[] queries;

        Result(String[] queries) {
            this.queries = queries;
        }

        public String[] getQueries() {
            return queries;
        }

        public boolean hasUsage() {
            return false;
        }

        public int getInitial() {
            return -1;
        }

        public boolean isPartitioned() {
            return false;
        }
    }

    private final int queryNum;
    private final int contextNum;
    private final SelectStatement statement;
    private final List<ExprNode> nodes = new ArrayList<ExprNode>();
    private final List<ColumnRef> sources = new ArrayList<ColumnRef>();
    private final List<ColumnRef> nullable = new ArrayList<ColumnRef>();

    public JoinPlanner(int queryNum, int contextNum, SelectStatement statement) {
        this.queryNum = queryNum;
        this.contextNum = contextNum;
        this.statement = statement;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void register(List nodes, List<ColumnRef> sources, Object options) {
        this.nodes.addAll(nodes);
        if (sources != null) {
            this.sources.addAll(sources);
        }
    }

    /**
     * Looks at how the sources are joined: the sources an outer join may fill with NULLs take no condition of the
     * WHERE clause into their own query.
     */
    public void analyze(List<ColumnRef> sources, List<ExprNode> roots) throws Exception {
        nullable.clear();
        for (int i = 1; sources != null && i < sources.size(); i++) {
            JoinRef link = sources.get(i - 1).getJoinRef();
            JoinKind kind = link == null ? JoinKind.CROSS : link.getKind();
            if (kind == JoinKind.LEFT || kind == JoinKind.FULL) {
                nullable.add(sources.get(i));
            }
            if (kind == JoinKind.RIGHT || kind == JoinKind.FULL) {
                nullable.addAll(sources.subList(0, i));
            }
        }
    }

    /**
     * A join whose sides must be read in the other order, or null.
     */
    public JoinInversionInfo findInversion(List<ColumnRef> sources, List<ExprNode> roots) {
        return null;
    }

    public void prepare(List<ExprNode> roots, List<ExprNode> orderByNodes, List<ColumnRef> sources, ColumnRef source,
            List<ExprNode> out, boolean distinct) {
    }

    /**
     * The queries of a source: the WHERE condition goes with them when it reads that source alone.
     */
    public Result planJoins(List<ExprNode> roots, List<ExprNode> orderByNodes, List<ColumnRef> sources, ColumnRef source,
            List<ExprNode> out, String alias, boolean distinct) {
        for (ExprNode root : roots) {
            if (root.isWhereClause() && !nullable.contains(source) && root instanceof ResolvedExpr && ((ResolvedExpr) root).getValue() instanceof Condition
                    && readsOnly(root, source)) {
                return new Result(new String[] { "WHERE " + ((ResolvedExpr) root).getValue() });
            }
        }
        return new Result(new String[] { "" });
    }

    private static boolean readsOnly(ExprNode node, ColumnRef source) {
        if (node instanceof SubqueryExpr) {
            return false;
        }
        if (node instanceof ColumnExpr && !((ColumnExpr) node).isFunction() && ((ColumnExpr) node).getColumnRef() != source) {
            return false;
        }
        for (Object child : node.getChildren() == null ? new ArrayList<Object>() : node.getChildren()) {
            if (!readsOnly((ExprNode) child, source)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The column uses of the registered nodes that read the given sources.
     */
    @SuppressWarnings("rawtypes")
    public List<ColumnExpr> collectUsages(List sources) {
        List<ColumnExpr> uses = new ArrayList<ColumnExpr>();
        for (ExprNode node : nodes) {
            for (ColumnExpr use : SelectPlanner.collectUses(node)) {
                if (sources.contains(use.getColumnRef())) {
                    uses.add(use);
                }
            }
        }
        return uses;
    }

    public boolean isMergeable(ColumnRef source) {
        return false;
    }

    public boolean isSliceable(ColumnRef source) {
        return false;
    }

    public void setAlias(ColumnRef source, String alias) {
        source.setAlias(alias);
    }

    public String getAlias(ColumnRef source) {
        return source.getAlias();
    }

    public SourceView getSourceView(ColumnRef source, int index, Object options) {
        return new SourceView(source, index);
    }

    /**
     * The position of an index column among the columns of its source.
     */
    public int resolveIndex(IndexRef ref) {
        return ref.getIndex();
    }
}

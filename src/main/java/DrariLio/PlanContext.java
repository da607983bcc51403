/*
 * Declares what a planner can do with the context of one SELECT. It can seal the context, build
 * the node tree and read its node lists: output, HAVING, ORDER BY and grouped. It can set the row
 * limit and offset and keep sources per context number. It can prepare sources and resolve their
 * columns, plan selects and joins, apply pivots and bind operators. Most methods that prepare
 * sources or build plans declare Exception, so callers must handle failure. The interface fixes no
 * call order.
 */
package DrariLio;

import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

/**
 * The planning context of one SELECT statement: the resolved nodes, the sources and the queries sent to them.
 */
interface PlanContext {

    void setSealed(boolean sealed);

    boolean isSealed();

    /**
     * The groups come keyed by name in a TreeMap, which iterates in key order, so preserveOrder is
     * how any other order has to be requested.
     */
    void setGroups(TreeMap<String, ColumnGroup> groups, boolean preserveOrder);

    void releaseNodes() throws Exception;

    SelectStatement getContext();

    void readUsageForced();

    List<ExprNode> buildNodeTree() throws Exception;

    List<ExprNode> getOutputNodes();

    int getPendingCount();

    List<ExprNode> getHavingNodes();

    List<ExprNode> getOrderByNodes();

    List<List<ExprNode>> getGroupedNodes();

    int getRowLimit();

    void setRowLimit(int limit);

    int getRowOffset();

    void setRowOffset(int offset);

    List<ColumnRef> getSources(int contextNumber);

    void putSources(int index, List<ColumnRef> sources);

    void initPlanner(int queryNum, int contextNum) throws Exception;

    void prepareSource(ColumnRef source) throws Exception;

    void resolveSourceColumns(ColumnRef source, List<ColumnRef> matchedSources,
            Hashtable<String, List<ColumnMeta>> targetAlias, ColumnMeta[] sourceCols, int pos) throws Exception;

    boolean canMerge(ColumnRef source);

    boolean canSlice(ColumnRef source);

    void setSourceAlias(ColumnRef source, String alias);

    SourceView getSourceView(ColumnRef source, int index) throws Exception;

    PlanOutput planSelect(boolean distinct, boolean multisourcing, ColumnRef source) throws Exception;

    List<ColumnExpr> getUniqueUses(String correlationName) throws Exception;

    QueryExpression applyPivot(QueryExpression body, ColumnRef ref, String[] others) throws Exception;

    JoinPlan createJoinPlan(ColumnRef source, JoinOptions options) throws Exception;

    int resolveIndex(IndexRef ref);

    void setImplicitColumns(ExprList<ExprClause> implicitColumns);

    void setExtraSources(List<ExtraSource> extras);

    void bindOperator(QueryExpression body, OperatorBinding binding);

    OperatorBinding getOperatorBinding(QueryExpression body);
}

package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves one query block: a subclass binds the names of the block to its sources and hands the column uses it
 * finds to the planning context.
 */
abstract class AbstractPlanner<T> {

    /**
     * A block this planner resolved.
     */
    static class Entry<T> {
        private final T statement;
        private final JoinNode block;

        Entry(T statement, JoinNode block) {
            this.statement = statement;
            this.block = block;
        }

        public T getStatement() {
            return statement;
        }

        public JoinNode getBlock() {
            return block;
        }
    }

    private final T statement;
    private final JoinNode top;
    private final AbstractPlanner<T> parent;
    private final List<Entry<T>> entries = new ArrayList<Entry<T>>();
    private ResolverContext context;
    private int level;

    protected AbstractPlanner(T statement, JoinNode top, AbstractPlanner<T> parent) {
        this.statement = statement;
        this.top = top;
        this.parent = parent;
    }

    protected void init() {
        level = parent == null ? 0 : parent.getLevel() + 1;
    }

    /**
     * The nesting level of the block: 0 for the outermost one.
     */
    public int getLevel() {
        return level;
    }

    public T getStatement() {
        return statement;
    }

    public ResolverContext getContext() {
        return context;
    }

    public AbstractPlanner<T> getParent() {
        return parent;
    }

    /**
     * Resolves the block and hands its column uses to the context's planner.
     */
    public void resolve(ResolverContext context) throws Exception {
        this.context = context;
        clearGroups(entries);
        entries.add(new Entry<T>(statement, top));
        context.setBlock(top);
        context.setSources(resolveJoinColumns(context, top));
        planCurrent(level, context);
    }

    /**
     * Resolves the block into another planner, whose uses then serve as extra sources of the enclosing block.
     */
    public void resolveInto(PlanContext planner) throws Exception {
        resolve(new ResolverContext(planner));
    }

    /**
     * The sources of the block, the first one of the FROM clause first.
     */
    protected ArrayList<ColumnRef> resolveJoinColumns(ResolverContext context, JoinNode top) throws Exception {
        ArrayList<ColumnRef> columns = new ArrayList<ColumnRef>();
        ColumnRef first = resolveTopColumn(top);
        if (first != null) {
            columns.add(first);
        }
        return columns;
    }

    protected void clearGroups(List<Entry<T>> entries) {
        entries.clear();
    }

    protected abstract void planCurrent(int level, ResolverContext context) throws Exception;

    protected ColumnRef resolveTopColumn(JoinNode top) {
        return top.getFromAlias();
    }
}

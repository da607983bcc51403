package DrariLio;

import java.util.List;

/**
 * A subquery compared with a value; it must give one value.
 */
class ScalarSubquery extends SubqueryExpr {

    /**
     * The context the subquery runs in: the outer statement's context and sources.
     */
    static class SubqueryContext {
        private final StatementContext outer;
        private final List<ColumnRef> sources;

        public SubqueryContext(StatementContext outer, List<ColumnRef> sources) {
            this.outer = outer;
            this.sources = sources;
        }

        public StatementContext getOuter() {
            return outer;
        }

        public List<ColumnRef> getSources() {
            return sources;
        }
    }

    private final SubqueryContext context;

    public ScalarSubquery(SubqueryRef ref, String alias, CompareExpr parent, boolean onClause, TableSource tableSource,
            SelectStatement statement, SubqueryContext context) {
        super(ref, alias, parent, onClause, tableSource, statement);
        this.context = context;
    }

    public SubqueryContext getContext() {
        return context;
    }
}
